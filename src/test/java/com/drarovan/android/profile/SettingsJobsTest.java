/*
 * Checks the settings screens of a freshly signed-in user by driving real activities under
 * Robolectric against the in-process backend, then reading both the screens and the backend's
 * Store.User fields. openSetting signs in, builds the drawer, dismisses the new-user welcome,
 * opens Settings and waits for its rows before tapping one; openSettingAgain reuses that drawer,
 * so it may run only after openSetting has set the user and drawer fields. start builds whatever
 * screen an activity launched from the recorded intent, and subScreen also hands the sub-screen's
 * result back to its parent, since Robolectric does not deliver it on its own. Each test then
 * compares what it typed with what the backend stored.
 */
package com.drarovan.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.auth.LoginActivity;
import com.drarovan.android.activities.settings.WebViewActivity;
import com.drarovan.android.api.service.AuthService;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.model.apiresponse.auth.LoginResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;


/** The settings screens, opened from the drawer's Settings list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set by openSetting and read by openSettingAgain and the tests; every test calls openSetting,
     * directly or through general, before using either field.
     */
    private Store.User user;
    private NavigationDrawerActivity drawer;

    /** signs in a new user, opens Settings from the drawer and taps the row with the label; returns the started screen */
    private Activity openSetting(String label) {
        // Each call signs in a fresh user; later checks rely on the name showing as Sam Test and
        // on the password being secret123.
        user = TestSupport.signIn("Sam");
        drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        TestSupport.await(drawer::isProfileLoaded);
        TestSupport.tap(drawer.findViewById(R.id.tv_skip));                      // the welcome of a new user
        TestSupport.openFromDrawer(drawer, "Settings");
        // Waits until the Settings list has laid out at least one child, because openSettingAgain
        // searches the RecyclerView's children for the label and finds nothing before then.
        TestSupport.await(() -> drawer.findViewById(R.id.recycler_view_setting) != null
                && ((RecyclerView) drawer.findViewById(R.id.recycler_view_setting)).getChildCount() > 0);
        return openSettingAgain(label);
    }

    /** builds the screen that `from` started last */
    static Activity start(Activity from) {
        // Consumes the recorded launch, so a second call for the same launch gets a different
        // intent or null; the activity must have started one.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The target class is resolved by name from the intent's component, and the same
            // intent is passed on so the built screen sees the extras the app put in.
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** runs the sub-screen `parent` started for a result, lets `act` work on it and hands its result back */
    static void subScreen(Activity parent, java.util.function.Consumer<Activity> act) {
        // The for-result record is only peeked, so start can still take the same launch;
        // receiveResult later needs this exact intent to find the request code it was started
        // with.
        Intent started = shadowOf(parent).peekNextStartedActivityForResult().intent;
        Activity sub = start(parent);
        act.accept(sub);
        // The sub-screen must have finished itself, as a save or pick does, before its result is
        // passed back.
        assertTrue(sub.isFinishing());
        // Delivers the code and data the sub-screen set with setResult to the parent's
        // onActivityResult.
        shadowOf(parent).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /**
     * Opens General and waits for the loaded full name, so the rows tapped afterwards act on
     * filled-in values.
     */
    private Activity general() {
        Activity g = openSetting("General");
        TestSupport.await(() -> ((TextView) g.findViewById(R.id.tv_name)).getText().toString().equals("Sam Test"));
        return g;
    }

    @Test
    public void changeName() {
        Activity g = general();
        TestSupport.tap(g.findViewById(R.id.rl_name));
        // Only the first name is changed; the untouched last name Test makes the shown name Samuel
        // Test.
        subScreen(g, s -> {
            ((EditText) s.findViewById(R.id.edt_first_name)).setText("Samuel");
            TestSupport.tap(s.findViewById(R.id.tv_save));
        });
        // The backend's user object changes asynchronously, so the wait comes before the screen
        // and field checks.
        TestSupport.await(() -> user.firstName.equals("Samuel"));
        assertEquals("Samuel Test", ((TextView) g.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Samuel", user.firstName);
    }

    /** both the primary and a secondary email change */
    @Test
    public void changeEmail() {
        Activity g = general();
        TestSupport.tap(g.findViewById(R.id.rl_email));
        // A nanosecond suffix makes the new primary address unique per run.
        String primary = "sam.new" + System.nanoTime() + "@example.com";
        subScreen(g, s -> {
            ((EditText) s.findViewById(R.id.tv_primary_email_value)).setText(primary);
            // The test relies on the secondary list already holding at least one editable row
            // before anything is added.
            LinearLayout box = s.findViewById(R.id.ll_secondary_email);
            ((EditText) box.getChildAt(0).findViewById(R.id.edt)).setText("other@example.com");
            TestSupport.tap(s.findViewById(R.id.tv_save));
        });
        TestSupport.await(() -> user.email.equals(primary) && primary.equals(((TextView) g.findViewById(R.id.tv_email)).getText().toString()));
        assertEquals(primary, user.email);
        assertEquals(primary, ((TextView) g.findViewById(R.id.tv_email)).getText().toString());
        // Besides the Store.User field, the profile data read through ProfileJobsTest.saved must
        // carry both the new primary and the secondary address.
        assertEquals(primary, ProfileJobsTest.saved().getContactInfo().getPrimaryEmail());
        assertEquals("other@example.com", ProfileJobsTest.saved().getContactInfo().getSecondaryEmails().get(0));
    }

    @Test
    public void changePhoneRefusesAnInvalidNumber() {
        Activity g = general();
        TestSupport.tap(g.findViewById(R.id.rl_phone));
        subScreen(g, s -> {
            EditText phone = ((LinearLayout) s.findViewById(R.id.ll_primary_phone)).getChildAt(0).findViewById(R.id.edt);
            // 12ab contains letters, so the save below must be refused with the screen left open;
            // the valid number is then typed into the same field and saved again.
            phone.setText("12ab");
            TestSupport.tap(s.findViewById(R.id.tv_save));
            assertFalse(s.isFinishing());
            phone.setText("+15550123456");
            TestSupport.tap(s.findViewById(R.id.tv_save));
        });
        // Awaited because the backend update lands after the result is handed back.
        TestSupport.await(() -> user.phone.equals("+15550123456"));
        assertEquals("+15550123456", ((TextView) g.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("+15550123456", user.phone);
    }

    /** a user with two secondary phones changes only the second one */
    @Test
    public void changeTheSecondSecondaryPhone() {
        // Called only for its side effects: signing in and setting the user and drawer fields.
        general();
        // The profile is given two secondary phones through the API, and call blocks until saved,
        // so the General screen opened next shows two rows.
        MyProfileResponse.Data d = ProfileJobsTest.saved();
        d.getContactInfo().setSecondaryPhoneNumbers(new ArrayList<>(Arrays.asList("+15550123401", "+15550123402")));
        ProfileJobsTest.<MyProfileResponse>call(cb -> UserProfileApi.getInstance(RuntimeEnvironment.getApplication()).updateProfileData(d, cb));
        // General is opened again because the instance from general() loaded the profile before
        // the two numbers were added.
        Activity g = openSettingAgain("General");
        TestSupport.await(() -> ((TextView) g.findViewById(R.id.tv_name)).getText().toString().equals("Sam Test"));
        TestSupport.tap(g.findViewById(R.id.rl_phone));
        subScreen(g, s -> {
            // Index 1 is the second secondary row; the first keeps +15550123401.
            LinearLayout box = s.findViewById(R.id.ll_secondary_phone);
            ((EditText) box.getChildAt(1).findViewById(R.id.edt)).setText("+15550123403");
            // Save must be enabled after an edit of a secondary number alone.
            assertTrue(s.findViewById(R.id.tv_save).isEnabled());
            TestSupport.tap(s.findViewById(R.id.tv_save));
        });
        TestSupport.await(() -> ProfileJobsTest.saved().getContactInfo().getSecondaryPhoneNumbers().contains("+15550123403"));
        // The order is checked: the edited number keeps its place as the second entry.
        assertEquals(Arrays.asList("+15550123401", "+15550123403"), ProfileJobsTest.saved().getContactInfo().getSecondaryPhoneNumbers());
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPassword() {
        Activity g = general();
        TestSupport.tap(g.findViewById(R.id.rl_change_password));
        // No result is handed back from this screen; it is only built from the intent General
        // started.
        Activity p = start(g);
        ((EditText) p.findViewById(R.id.edt_old_password)).setText("wrong-one");
        ((EditText) p.findViewById(R.id.edt_new_password)).setText("newsecret1");
        ((EditText) p.findViewById(R.id.edt_confirm_password)).setText("newsecret1");
        TestSupport.tap(p.findViewById(R.id.tv_save));
        // The refusal comes from the backend, so its toast is awaited rather than read at once.
        TestSupport.await(() -> "Your current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Your current password is incorrect", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen must stay open for a retry and the stored password must still
        // be secret123; only the retry with the right current password changes it.
        assertFalse(p.isFinishing());
        assertEquals("secret123", user.password);
        ((EditText) p.findViewById(R.id.edt_old_password)).setText("secret123");
        TestSupport.tap(p.findViewById(R.id.tv_save));
        TestSupport.await(p::isFinishing);
        assertEquals("newsecret1", user.password);
    }

    @Test
    public void notificationPreferences() {
        Activity n = openSetting("Notifications");
        SwitchCompat message = n.findViewById(R.id.switch_new_message);
        // The reads below wait for the loading dialog to close, otherwise the switch could still
        // hold its default value.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());   // the saved settings have loaded
        // The starting state is read rather than assumed, so the check is of a flip from whatever
        // was saved.
        boolean was = message.isChecked();
        TestSupport.tap(message);
        TestSupport.tap(n.findViewById(R.id.tv_save));
        // Save finishes the screen; the reopened one must then load the flipped value from the
        // backend.
        TestSupport.await(n::isFinishing);
        Activity again = openSettingAgain("Notifications");
        TestSupport.await(() -> ((SwitchCompat) again.findViewById(R.id.switch_new_message)).isChecked() != was);
        assertEquals(!was, ((SwitchCompat) again.findViewById(R.id.switch_new_message)).isChecked());
    }

    /** taps the row of the Settings list that shows the label; returns the started screen */
    private Activity openSettingAgain(String label) {
        RecyclerView rows = drawer.findViewById(R.id.recycler_view_setting);
        // TestSupport.find returns the view showing the label, which may sit deep inside the row.
        View row = TestSupport.find(rows, label);
        while (row.getParent() != rows) row = (View) row.getParent();
        // The loop above climbs to the RecyclerView's direct child, so the tap reaches the row's
        // own click handling.
        TestSupport.tap(row);
        // The row's screen is started from the drawer activity, so the intent is read from there.
        return start(drawer);
    }

    /** a new user's values show (everyone); a changed one is kept */
    @Test
    public void securityPrivacyPreferences() {
        Activity s = openSetting("Security & Privacy");
        // Waiting for the email field to read Public marks the values as loaded; the loop then
        // checks each of the five fields.
        TestSupport.await(() -> "Public".equals(((TextView) s.findViewById(R.id.tv_email)).getText().toString()));
        for (int id : new int[]{R.id.tv_profile, R.id.tv_email, R.id.tv_phone, R.id.tv_location, R.id.tv_network})
            assertEquals("Public", ((TextView) s.findViewById(id)).getText().toString());
        TestSupport.tap(s.findViewById(R.id.rl_email));
        // The picker returns its choice as a result, which subScreen hands back; the label changes
        // at once, before any save.
        subScreen(s, pick -> TestSupport.tap(pick.findViewById(R.id.rl_private)));
        assertEquals("Private", ((TextView) s.findViewById(R.id.tv_email)).getText().toString());
        TestSupport.tap(s.findViewById(R.id.tv_save));
        Activity again = openSettingAgain("Security & Privacy");
        // The tag holds the lower-case value private while the text shows Private; waiting on the
        // tag waits for the reloaded setting.
        TestSupport.await(() -> "private".equals(again.findViewById(R.id.tv_email).getTag()));
        assertEquals("Private", ((TextView) again.findViewById(R.id.tv_email)).getText().toString());
        // Phone stays Public, so only the changed field was stored.
        assertEquals("Public", ((TextView) again.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void termsAndPrivacyPages() {
        WebViewActivity terms = (WebViewActivity) openSetting("Terms of Use");
        // Robolectric's WebView shadow records the loaded URL but renders nothing, so the asset
        // contents are checked separately below.
        assertEquals("file:///android_asset/termsOfUse.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        WebViewActivity privacy = (WebViewActivity) openSettingAgain("Privacy Policy");
        assertEquals("file:///android_asset/privacyPolicy.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        // Each page must exist in the assets and have bytes available; a missing asset throws
        // IOException, which becomes a test failure.
        for (String page : new String[]{"termsOfUse.html", "privacyPolicy.html"}) {
            try {
                assertTrue(RuntimeEnvironment.getApplication().getAssets().open(page).available() > 0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void deactivateAccountThenLogInIsRefused() {
        Activity g = general();
        TestSupport.tap(g.findViewById(R.id.rl_account));
        Activity account = start(g);
        // Deactivation goes through two screens: the account screen starts a confirmation screen
        // whose Yes raises a password dialog.
        TestSupport.tap(account.findViewById(R.id.tv_deactive_account));
        Activity d = start(account);
        TestSupport.tap(d.findViewById(R.id.tv_yes));
        // The latest dialog is the password prompt raised by Yes; its positive button sends the
        // deactivation with the typed password.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPassword)).setText("secret123");
        TestSupport.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        TestSupport.await(() -> user.deactivated);
        TestSupport.await(d::isFinishing);
        // Once the account is deactivated the confirmation screen must finish and send the user to
        // log-in.
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // Logging in with the right password after deactivation must come back with a status other
        // than 200.
        LoginResponse in = ProfileJobsTest.call(cb -> AuthService.getInstance(d).login(user.email, "secret123", cb));
        assertTrue(in.getStatusErrorCode() != 200);
    }

    @Test
    public void logOut() {
        Activity out = openSetting("Log Out");
        int tokens = TestSupport.backend().store.tokens.size();
        TestSupport.tap(out.findViewById(R.id.tv_yes));
        TestSupport.await(out::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        // containsValue scans every token in the store, so any token that still maps to the user
        // fails the check, not only the current one.
        assertFalse(TestSupport.backend().store.tokens.containsValue(user));
    }
}
