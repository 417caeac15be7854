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
import com.drarovan.android.model.apiresponse.auth.LoginResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The settings screens, opened from the drawer's Settings list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private Store.User user;
    private NavigationDrawerActivity drawer;

    /** signs in a new user, opens Settings from the drawer and taps the row at position; returns the started screen */
    private Activity openSetting(int position) {
        user = TestSupport.signIn("Sam");
        drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        TestSupport.await(drawer::isProfileLoaded);
        android.widget.ListView menu = drawer.findViewById(R.id.listview_navigation);
        menu.performItemClick(null, 5, 5);
        TestSupport.await(() -> drawer.findViewById(R.id.recycler_view_setting) != null
                && ((RecyclerView) drawer.findViewById(R.id.recycler_view_setting)).getAdapter() != null);
        return openSettingAgain(position);
    }

    /** builds the screen that `from` started last */
    static Activity start(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** runs the sub-screen `parent` started for a result, lets `act` work on it and hands its result back */
    static void subScreen(Activity parent, java.util.function.Consumer<Activity> act) {
        Intent started = shadowOf(parent).peekNextStartedActivityForResult().intent;
        Activity sub = start(parent);
        act.accept(sub);
        assertTrue(sub.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    private Activity general() {
        Activity g = openSetting(0);
        TestSupport.await(() -> ((TextView) g.findViewById(R.id.tv_name)).getText().toString().equals("Sam Test"));
        return g;
    }

    @Test
    public void changeName() {
        Activity g = general();
        g.findViewById(R.id.rl_name).performClick();
        subScreen(g, s -> {
            ((EditText) s.findViewById(R.id.edt_first_name)).setText("Samuel");
            s.findViewById(R.id.tv_save).performClick();
        });
        TestSupport.await(() -> user.firstName.equals("Samuel"));
        assertEquals("Samuel Test", ((TextView) g.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Samuel", user.firstName);
    }

    @Test
    public void changeEmail() {
        Activity g = general();
        g.findViewById(R.id.rl_email).performClick();
        subScreen(g, s -> {
            LinearLayout box = s.findViewById(R.id.ll_secondary_email);
            ((EditText) box.getChildAt(0).findViewById(R.id.edt)).setText("other@example.com");
            s.findViewById(R.id.tv_save).performClick();
        });
        TestSupport.await(() -> ProfileJobsTest.saved().getContactInfo().getSecondaryEmails().contains("other@example.com"));
        assertEquals("other@example.com", ProfileJobsTest.saved().getContactInfo().getSecondaryEmails().get(0));
    }

    @Test
    public void changePhoneRefusesAnInvalidNumber() {
        Activity g = general();
        g.findViewById(R.id.rl_phone).performClick();
        subScreen(g, s -> {
            EditText phone = ((LinearLayout) s.findViewById(R.id.ll_primary_phone)).getChildAt(0).findViewById(R.id.edt);
            phone.setText("12ab");
            s.findViewById(R.id.tv_save).performClick();
            assertFalse(s.isFinishing());
            phone.setText("+15550123456");
            s.findViewById(R.id.tv_save).performClick();
        });
        TestSupport.await(() -> user.phone.equals("+15550123456"));
        assertEquals("+15550123456", ((TextView) g.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("+15550123456", user.phone);
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPassword() {
        Activity g = general();
        g.findViewById(R.id.rl_change_password).performClick();
        Activity p = start(g);
        ((EditText) p.findViewById(R.id.edt_old_password)).setText("wrong-one");
        ((EditText) p.findViewById(R.id.edt_new_password)).setText("newsecret1");
        ((EditText) p.findViewById(R.id.edt_confirm_password)).setText("newsecret1");
        p.findViewById(R.id.tv_save).performClick();
        TestSupport.await(() -> "Your current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Your current password is incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        assertEquals("secret123", user.password);
        ((EditText) p.findViewById(R.id.edt_old_password)).setText("secret123");
        p.findViewById(R.id.tv_save).performClick();
        TestSupport.await(p::isFinishing);
        assertEquals("newsecret1", user.password);
    }

    @Test
    public void notificationPreferences() {
        Activity n = openSetting(2);
        SwitchCompat message = n.findViewById(R.id.switch_new_message);
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());   // the saved settings have loaded
        boolean was = message.isChecked();
        message.performClick();
        n.findViewById(R.id.tv_save).performClick();
        TestSupport.await(n::isFinishing);
        Activity again = openSettingAgain(2);
        TestSupport.await(() -> ((SwitchCompat) again.findViewById(R.id.switch_new_message)).isChecked() != was);
        assertEquals(!was, ((SwitchCompat) again.findViewById(R.id.switch_new_message)).isChecked());
    }

    private Activity openSettingAgain(int position) {
        RecyclerView rows = drawer.findViewById(R.id.recycler_view_setting);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 5000);
        rows.getChildAt(position).performClick();
        return start(drawer);
    }

    @Test
    public void securityPrivacyPreferences() {
        Activity s = openSetting(1);
        TestSupport.await(() -> s.findViewById(R.id.tv_email).getTag() != null);
        s.findViewById(R.id.rl_email).performClick();
        subScreen(s, pick -> pick.findViewById(R.id.rl_private).performClick());
        assertEquals("private", s.findViewById(R.id.tv_email).getTag());
        s.findViewById(R.id.tv_save).performClick();
        Activity again = openSettingAgain(1);
        TestSupport.await(() -> "private".equals(again.findViewById(R.id.tv_email).getTag()));
        assertEquals("private", again.findViewById(R.id.tv_email).getTag());
    }

    @Test
    public void termsAndPrivacyPages() {
        WebViewActivity terms = (WebViewActivity) openSetting(4);
        assertEquals("file:///android_asset/termsOfUse.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        WebViewActivity privacy = (WebViewActivity) openSettingAgain(5);
        assertEquals("file:///android_asset/privacyPolicy.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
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
        g.findViewById(R.id.rl_account).performClick();
        Activity account = start(g);
        account.findViewById(R.id.tv_deactive_account).performClick();
        Activity d = start(account);
        d.findViewById(R.id.tv_yes).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPassword)).setText("secret123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> user.deactivated);
        TestSupport.await(d::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        LoginResponse in = ProfileJobsTest.call(cb -> AuthService.getInstance(d).login(user.email, "secret123", cb));
        assertTrue(in.getStatusErrorCode() != 200);
    }

    @Test
    public void logOut() {
        Activity out = openSetting(6);
        int tokens = TestSupport.backend().store.tokens.size();
        out.findViewById(R.id.tv_yes).performClick();
        TestSupport.await(out::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TestSupport.backend().store.tokens.containsValue(user));
    }
}
