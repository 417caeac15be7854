/*
 * Runs the app's entry flows under Robolectric against the in-process backend: splash to main page
 * to log-in, sign-up with phone verification, a password reset and an email verification opened
 * from links, and the drawer's sections and log-out. The @Before method clears stored preferences,
 * the open-screen list, services and the chat socket, and drains pending started intents, so each
 * test starts without a session or stale launches. follow carries most flows: it waits for the
 * next started intent, checks its target class and builds that activity with it, keeping the
 * intent in started for a later receiveResult. Users come straight from the store through user(),
 * each verified and with password secret123.
 */
package com.drarovan.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.GlobalApplication;
import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.SplashActivity;
import com.drarovan.android.activities.auth.LoginActivity;
import com.drarovan.android.activities.auth.MainActivity;
import com.drarovan.android.activities.auth.PhoneVerificationActivity;
import com.drarovan.android.activities.auth.ResetPasswordActivity;
import com.drarovan.android.activities.auth.SignUpActivity;
import com.drarovan.android.activities.settings.LogoutActivity;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.SocketManager;
import com.drarovan.android.model.apiresponse.notes.CreateNotebookResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.fragments.settings.SettingsFragment;
import com.drarovan.android.fragments.cloud.CloudIntroFragment;
import com.drarovan.android.fragments.connection.ContactIntroFragment;
import com.drarovan.android.fragments.instant.WelcomeFirstFragment;
import com.drarovan.android.fragments.instant.WelcomeInviteFragment;
import com.drarovan.android.fragments.invite.InviteSettingsFragment;
import com.drarovan.android.fragments.social.SocialSetupFragment;
import com.drarovan.android.utilities.SessionManager;
import com.drarovan.backend.NotesRoutes;
import com.drarovan.backend.NotificationRoutes;
import com.drarovan.backend.Store;
import com.lamudi.phonefield.PhoneInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** The start: splash, main page, log-in, sign-up with phone verification, password reset, deep links, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The backend's store, read and changed directly to set up users and to check tokens,
     * verification and passwords.
     */
    private final Store store = TestSupport.backend().store;
    /**
     * The intent follow consumed last; signUpAndVerifyPhone keeps it as the request that
     * receiveResult answers.
     */
    private Intent started;

    @Before
    public void noSession() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).clear();
        GlobalApplication.entries.clear(); // a new process: no screen of an earlier test is open
        TestSupport.resetServices(RuntimeEnvironment.getApplication());
        // After the socket is dropped, the loop below discards every started intent left over, so
        // the first follow of a test sees only that test's own launch.
        SocketManager.getInstance(RuntimeEnvironment.getApplication()).disconnect(); // an earlier test's user may hold it
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @Test
    public void noSessionMainPageLogInOpensDrawer() throws Exception {
        // withPicture uploads as this user and then clears the session again, so the splash still
        // finds no one signed in.
        Store.User u = user();
        withPicture(u);
        // a message that came while the user was away
        NotificationRoutes.add(TestSupport.backend(), u, user(), "INSTANT", "message", "sent you a message", null);
        // With no session the splash goes on to the main page; the looper is advanced four seconds
        // so its delayed work runs before follow looks for the next screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestSupport.tap(follow(MainActivity.class).findViewById(R.id.btn_login));
        LoginActivity login = follow(LoginActivity.class);
        // A wrong password first; its error toast must appear before the next attempt is typed.
        logIn(login, u.email, "secret124");
        assertTrue(TestSupport.await(() -> "Email or password is incorrect".equals(ShadowToast.getTextOfLatestToast())));
        // Setting the store flag alone makes the backend refuse the right password; it is cleared
        // before the third attempt.
        u.deactivated = true;
        logIn(login, u.email, "secret123");
        assertTrue(TestSupport.await(() -> "This account is deactivated".equals(ShadowToast.getTextOfLatestToast())));
        u.deactivated = false;
        logIn(login, u.email, "secret123");
        NavigationDrawerActivity drawer = follow(NavigationDrawerActivity.class);
        // The token the app stored must map to this very user object in the store.
        assertSame(u, store.userByToken(SessionManager.getInstance().getAuthToken(drawer)));
        TextView name = drawer.findViewById(R.id.tvProfileName);
        assertEquals("Ann Lee", name.getText().toString());
        // the picture is shown (its placeholder while it loads) in place of the initials
        View initials = ((View) name.getParent().getParent()).findViewById(R.id.tv_name_initials);
        assertTrue(TestSupport.await(() -> initials.getVisibility() == View.GONE));
        // the unread count arrives as the user's chat socket connects, and shows on the drawer's Instant row
        assertTrue(TestSupport.await(() -> AppPreferences.getInstance(drawer).getInt("instant_count") == 1));
        TestSupport.tap(drawer.findViewById(R.id.tv_skip)); // the welcome of a first log-in
        TestSupport.tap(drawer.findViewById(R.id.ivNavigation));
        // After the navigation icon, the drawer is slid fully open so its list is laid out for the
        // search below.
        TestSupport.slideDrawer(drawer, true);
        View instant = TestSupport.find(drawer.findViewById(R.id.listview_navigation), "Instant");
        // The count of 1 is the single notification added before log-in.
        assertEquals("1", ((TextView) ((View) instant.getParent()).findViewById(R.id.item_count)).getText().toString());
    }

    @Test
    public void signUpAndVerifyPhone() {
        TestSupport.tap(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_sign_up));
        SignUpActivity up = follow(SignUpActivity.class);
        // the keyboard opens on the e-mail field (asked for from a timer)
        InputMethodManager keyboard = (InputMethodManager) up.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested from a timer, so this waits rather than checking once.
        assertTrue(TestSupport.await(() -> shadowOf(keyboard).isSoftInputVisible() && up.findViewById(R.id.etEmail).isFocused()));
        String email = "cy" + System.nanoTime() + "@example.com";
        type(up, R.id.etFirstName, "Cy");
        type(up, R.id.etLastName, "Ng");
        type(up, R.id.etEmail, email);
        // the repeat filled in first: the button follows the password typed after it
        type(up, R.id.etRepeatPassword, "secret123");
        type(up, R.id.etPassword, "secret123");
        assertTrue(up.findViewById(R.id.btnCreateMyProfile).isEnabled());
        // With a mismatched repeat the tap must show the repeat-password error instead of creating
        // the account.
        type(up, R.id.etRepeatPassword, "secret124");
        TestSupport.tap(up.findViewById(R.id.btnCreateMyProfile));
        assertEquals(View.VISIBLE, up.findViewById(R.id.tv_error_re_password).getVisibility());
        type(up, R.id.etRepeatPassword, "secret123");
        TestSupport.tap(up.findViewById(R.id.btnCreateMyProfile));
        PhoneVerificationActivity pv = follow(PhoneVerificationActivity.class);
        // Kept as the request the sign-up screen started verification with, for the receiveResult
        // call below.
        Intent request = started;
        // The account exists on the backend as soon as sign-up goes through, but stays unverified
        // until the code is entered.
        Store.User u = store.userByEmail(email);
        assertEquals("Ng", u.lastName);
        assertFalse(u.verified);

        ((PhoneInputLayout) pv.findViewById(R.id.phone_input_layout)).getEditText().setText("+15550100123");
        TestSupport.tap(pv.findViewById(R.id.btn_send));
        View code = pv.findViewById(R.id.ll_verify_code);
        // The code area shows only after the backend has accepted the number and stored a code for
        // the user.
        assertTrue(TestSupport.await(() -> code.getVisibility() == View.VISIBLE));
        assertEquals("+15550100123", u.phone);
        // Enters the code the backend stored, one tap per character; for each character the last
        // view showing it is taken, as more than one view may show the same text.
        for (char c : u.code.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            code.findViewsWithText(keys, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            TestSupport.tap(keys.get(keys.size() - 1));
        }
        TestSupport.tap(pv.findViewById(R.id.btn_done));
        assertTrue(TestSupport.await(() -> pv.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE));
        assertTrue(u.verified);
        ArrayList<View> close = new ArrayList<>();
        pv.findViewById(R.id.ll_success).findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        TestSupport.tap(close.get(0));
        // Close must set RESULT_OK on the verification screen.
        assertEquals(Activity.RESULT_OK, shadowOf(pv).getResultCode());
        // Hands that result to the sign-up screen, which must then start log-in and finish itself.
        shadowOf(up).receiveResult(request, Activity.RESULT_OK, null);
        follow(LoginActivity.class);
        assertTrue(up.isFinishing());
    }

    @Test
    public void forgottenPasswordResetByLinkThenLogIn() {
        Store.User u = user();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, u.email);
        TestSupport.tap(login.findViewById(R.id.tv_forgot_password));
        // The reset request goes through the backend, which stores a token on the user; the wait
        // ends once it is set.
        assertTrue(TestSupport.await(() -> u.resetToken != null));

        // Built from the stored token and the user id, in the query form openLink appends.
        String link = "type=forget_password&token=" + u.resetToken + "&userId=" + u.id;
        openLink(link);
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        type(reset, R.id.edt_new_password, "newpass123");
        type(reset, R.id.edt_confirm_password, "newpass12");
        View save = reset.findViewById(R.id.tv_save);
        // With a mismatched confirmation save stays disabled; unlike sign-up, the check happens
        // while typing.
        assertFalse(save.isEnabled());
        type(reset, R.id.edt_confirm_password, "newpass123");
        TestSupport.tap(save);
        assertTrue(TestSupport.await(() -> "newpass123".equals(u.password)));
        follow(LoginActivity.class);

        // the link is good once: a second use goes back to log-in
        openLink(link);
        // The reused link still opens the reset screen, which then hands over to log-in; logging
        // in with the new password reaches the drawer.
        follow(ResetPasswordActivity.class);
        logIn(follow(LoginActivity.class), u.email, "newpass123");
        follow(NavigationDrawerActivity.class);
    }

    @Test
    public void activationLinkVerifiesAccountOnce() throws Exception {
        // another user is signed in, and Notes has been used in that session
        TestSupport.signIn("Old");
        // Kept to check later that the old session's token is removed from the store.
        String oldToken = SessionManager.getInstance().getAuthToken(RuntimeEnvironment.getApplication());
        // Obtains the Notes API while the old session is active; the notebook made at the end
        // checks that its later calls use the new user's session.
        NotesApi.getInstance(RuntimeEnvironment.getApplication());
        Store.User u = user();
        u.verified = false;
        u.emailToken = UUID.randomUUID().toString();
        // The link carries the verification type, the new email token and the user id.
        String link = "type=email_verification&token=" + u.emailToken + "&userId=" + u.id;
        openLink(link);
        // A link opened while another user is signed in raises a dialog; its positive button logs
        // that user out before the link is handled.
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)); // Logout
        follow(MainActivity.class);
        assertTrue(u.verified);
        assertEquals("Email verified", ShadowToast.getTextOfLatestToast());
        // Awaited because the old token is removed on the backend after the log-out request
        // completes.
        assertTrue(TestSupport.await(() -> store.userByToken(oldToken) == null));
        // The same link a second time is refused with an expired message and lands on the main
        // page.
        openLink(link);
        MainActivity main = follow(MainActivity.class);
        assertEquals("The link has expired", ShadowToast.getTextOfLatestToast());
        TestSupport.tap(main.findViewById(R.id.btn_login));
        logIn(follow(LoginActivity.class), u.email, "secret123");
        follow(NavigationDrawerActivity.class);
        // a notebook made now is the new user's
        AtomicReference<Object> made = new AtomicReference<>();
        // Uses the NotesApi instance obtained under the old session.
        NotesApi.getInstance(RuntimeEnvironment.getApplication()).createNotebook("Plans", new ApiCallback<CreateNotebookResponse>() {
            public void onSuccess(CreateNotebookResponse r) { made.set(r); }
            public void onFailure(CreateNotebookResponse r) { made.set(r); }
        });
        assertTrue(TestSupport.await(() -> made.get() != null));
        // At least one notebook in the store must now be owned by the new user.
        assertTrue(store.area(NotesRoutes.State.class).notebooks.values().stream().anyMatch(n -> n.ownerId.equals(u.id)));
    }

    @Test
    public void drawerShowsNameSwitchesSectionsAndLogsOut() {
        Store.User u = TestSupport.signIn("Dee");
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        TextView name = drawer.findViewById(R.id.tvProfileName);
        assertEquals("Dee Test", name.getText().toString());
        // a first log-in opens Instant's welcome: Start leads on to the invite, Skip back to Instant
        TestSupport.tap(drawer.findViewById(R.id.tv_start));
        assertEquals(WelcomeInviteFragment.class, drawer.getCurrentFragment().getClass());
        // Back returns from the invite to the welcome, where Skip is then tapped.
        drawer.onBackPressed();
        TestSupport.tap(drawer.findViewById(R.id.tv_skip));
        // The two arrays are parallel: each label's index matches the fragment class expected once
        // it is opened.
        String[] items = {"Social", "Cloud", "Contact", "Settings", "Invite", "Instant"};
        Class<?>[] sections = {SocialSetupFragment.class, CloudIntroFragment.class, ContactIntroFragment.class,
                SettingsFragment.class, InviteSettingsFragment.class, WelcomeFirstFragment.class};
        for (int i = 0; i < items.length; i++) {
            TestSupport.openFromDrawer(drawer, items[i]);
            // a first visit to Social, Cloud and Contact opens its intro over the section; Instant its welcome until done
            assertEquals(sections[i], drawer.getCurrentFragment().getClass());
            // an intro's Start (Cloud, Contact) or back arrow leads to its section
            if (drawer.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // More than one back-stack entry means an intro sits over the section; an intro
                // without a Start button is left through the navigation icon instead.
                View start = drawer.getCurrentFragment().getView().findViewById(R.id.btn_start);
                TestSupport.tap(start != null ? start : drawer.findViewById(R.id.ivNavigation));
                assertTrue(TestSupport.await(() -> drawer.getSupportFragmentManager().getBackStackEntryCount() == 1));
            }
        }
        // Instant's search icon opens its search field
        View instant = drawer.getCurrentFragment().getView();
        TestSupport.tap(instant.findViewById(R.id.iv_search));
        // The search field must be on screen, not merely present in the layout.
        assertTrue(instant.findViewById(R.id.edt_search).isShown());
        TestSupport.openFromDrawer(drawer, "Logout");
        LogoutActivity logout = follow(LogoutActivity.class);
        // The log-out screen shows the signed-in user's full name.
        assertEquals("Dee Test", ((TextView) logout.findViewById(R.id.tvContactName)).getText().toString());
        // Read before Yes so the check below can confirm the backend dropped this token.
        String token = com.drarovan.android.utilities.SessionManager.getInstance().getAuthToken(logout);
        TestSupport.tap(logout.findViewById(R.id.tv_yes));
        follow(LoginActivity.class);
        // Once logged out the store no longer resolves the old token to any user.
        assertNull(store.userByToken(token));
    }

    /** the user has a profile picture, uploaded as the profile screen does */
    private static void withPicture(Store.User u) throws Exception {
        // Signs in as the given user so the upload lands on that account.
        TestSupport.signIn(u);
        File png = File.createTempFile("picture", ".png");
        // A few bytes written to a temporary .png file serve as the picture to upload.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        AtomicReference<Object> done = new AtomicReference<>();
        UserProfileApi.getInstance(RuntimeEnvironment.getApplication()).uploadProfileImages(png.getPath(), null, new ApiCallback<MyProfileResponse>() {
            public void onSuccess(MyProfileResponse r) { done.set(r); }
            public void onFailure(MyProfileResponse r) { done.set(r); }
        });
        // Waits for either callback, so a failed upload does not stall the test here.
        assertTrue(TestSupport.await(() -> done.get() != null));
        // Drops the stored session and service state again so the test's splash starts signed out.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).clear();
        TestSupport.resetServices(RuntimeEnvironment.getApplication());
    }

    /**
     * Each user made here has a unique email, password secret123, the name Ann Lee and is
     * verified; callers change fields as a test needs.
     */
    private Store.User user() {
        Store.User u = store.addUser("ann" + System.nanoTime() + "@example.com", "secret123");
        u.firstName = "Ann";
        u.lastName = "Lee";
        u.verified = true;
        return u;
    }

    /** the app opened from a link of an email, as the link service hands it on */
    private void openLink(String query) {
        // The link is an ACTION_VIEW intent with the query on a fixed path; the splash reads it
        // from the intent it is built with.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/link?" + query));
        Robolectric.buildActivity(SplashActivity.class, link).setup();
    }

    /**
     * Fills both fields and taps log-in; callers wait on a toast or call follow to see the
     * outcome.
     */
    private static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        TestSupport.tap(login.findViewById(R.id.btn_login));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** waits for the next screen the app starts, checks it is the expected one and opens it with that intent */
    private <T extends Activity> T follow(Class<T> screen) {
        // The assignment inside the wait stores each polled intent in started; polling stops at
        // the first non-null one.
        assertTrue(TestSupport.await(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // A launch of any other screen fails here rather than being built by mistake.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Built with the app's own intent, so the screen sees the extras it was started with.
        return Robolectric.buildActivity(screen, started).setup().get();
    }
}
