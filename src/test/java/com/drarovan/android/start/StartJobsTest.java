package com.drarovan.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.settings.SettingsFragment;
import com.drarovan.android.fragments.cloud.CloudIntroFragment;
import com.drarovan.android.fragments.connection.ContactIntroFragment;
import com.drarovan.android.fragments.instant.WelcomeFirstFragment;
import com.drarovan.android.fragments.instant.WelcomeInviteFragment;
import com.drarovan.android.fragments.invite.InviteSettingsFragment;
import com.drarovan.android.fragments.social.SocialSetupFragment;
import com.drarovan.android.utilities.SessionManager;
import com.drarovan.backend.Store;
import com.lamudi.phonefield.PhoneInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

/** The start: splash, main page, log-in, sign-up with phone verification, password reset, deep links, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private final Store store = TestSupport.backend().store;
    private Intent started;

    @Before
    public void noSession() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).clear();
        GlobalApplication.entries.clear(); // a new process: no screen of an earlier test is open
        TestSupport.resetServices(RuntimeEnvironment.getApplication());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @Test
    public void noSessionMainPageLogInOpensDrawer() {
        Store.User u = user();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        follow(MainActivity.class).findViewById(R.id.btn_login).performClick();
        LoginActivity login = follow(LoginActivity.class);
        logIn(login, u.email, "secret124");
        assertTrue(TestSupport.await(() -> "Email or password is incorrect".equals(ShadowToast.getTextOfLatestToast())));
        logIn(login, u.email, "secret123");
        NavigationDrawerActivity drawer = follow(NavigationDrawerActivity.class);
        assertSame(u, store.userByToken(SessionManager.getInstance().getAuthToken(drawer)));
        TextView name = drawer.findViewById(R.id.tvProfileName);
        assertEquals("Ann Lee", name.getText().toString());
    }

    @Test
    public void signUpAndVerifyPhone() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_sign_up).performClick();
        SignUpActivity up = follow(SignUpActivity.class);
        String email = "cy" + System.nanoTime() + "@example.com";
        type(up, R.id.etFirstName, "Cy");
        type(up, R.id.etLastName, "Ng");
        type(up, R.id.etEmail, email);
        type(up, R.id.etPassword, "secret123");
        type(up, R.id.etRepeatPassword, "secret124");
        up.findViewById(R.id.btnCreateMyProfile).performClick();
        assertEquals(View.VISIBLE, up.findViewById(R.id.tv_error_re_password).getVisibility());
        type(up, R.id.etRepeatPassword, "secret123");
        up.findViewById(R.id.btnCreateMyProfile).performClick();
        PhoneVerificationActivity pv = follow(PhoneVerificationActivity.class);
        Intent request = started;
        Store.User u = store.userByEmail(email);
        assertEquals("Ng", u.lastName);
        assertFalse(u.verified);

        ((PhoneInputLayout) pv.findViewById(R.id.phone_input_layout)).getEditText().setText("+15550100123");
        pv.findViewById(R.id.btn_send).performClick();
        View code = pv.findViewById(R.id.ll_verify_code);
        assertTrue(TestSupport.await(() -> code.getVisibility() == View.VISIBLE));
        assertEquals("+15550100123", u.phone);
        for (char c : u.code.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            code.findViewsWithText(keys, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            keys.get(keys.size() - 1).performClick();
        }
        pv.findViewById(R.id.btn_done).performClick();
        assertTrue(TestSupport.await(() -> pv.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE));
        assertTrue(u.verified);
        ArrayList<View> close = new ArrayList<>();
        pv.findViewById(R.id.ll_success).findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pv).getResultCode());
        shadowOf(up).receiveResult(request, Activity.RESULT_OK, null);
        follow(LoginActivity.class);
        assertTrue(up.isFinishing());
    }

    @Test
    public void forgottenPasswordResetByLinkThenLogIn() {
        Store.User u = user();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, u.email);
        login.findViewById(R.id.tv_forgot_password).performClick();
        assertTrue(TestSupport.await(() -> u.resetToken != null));

        String link = "type=forget_password&token=" + u.resetToken + "&userId=" + u.id;
        openLink(link);
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        type(reset, R.id.edt_new_password, "newpass123");
        type(reset, R.id.edt_confirm_password, "newpass12");
        View save = reset.findViewById(R.id.tv_save);
        assertFalse(save.isEnabled());
        type(reset, R.id.edt_confirm_password, "newpass123");
        save.performClick();
        assertTrue(TestSupport.await(() -> "newpass123".equals(u.password)));
        follow(LoginActivity.class);

        // the link is good once: a second use goes back to log-in
        openLink(link);
        follow(ResetPasswordActivity.class);
        logIn(follow(LoginActivity.class), u.email, "newpass123");
        follow(NavigationDrawerActivity.class);
    }

    @Test
    public void activationLinkVerifiesAccountOnce() {
        Store.User u = user();
        u.verified = false;
        u.emailToken = UUID.randomUUID().toString();
        String link = "type=email_verification&token=" + u.emailToken + "&userId=" + u.id;
        openLink(link);
        follow(MainActivity.class);
        assertTrue(u.verified);
        assertEquals("Email verified", ShadowToast.getTextOfLatestToast());
        openLink(link);
        follow(MainActivity.class);
        assertEquals("The link has expired", ShadowToast.getTextOfLatestToast());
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
        drawer.onBackPressed();
        TestSupport.tap(drawer.findViewById(R.id.tv_skip));
        String[] items = {"Social", "Cloud", "Contact", "Settings", "Invite", "Instant"};
        Class<?>[] sections = {SocialSetupFragment.class, CloudIntroFragment.class, ContactIntroFragment.class,
                SettingsFragment.class, InviteSettingsFragment.class, WelcomeFirstFragment.class};
        for (int i = 0; i < items.length; i++) {
            TestSupport.openFromDrawer(drawer, items[i]);
            // a first visit to Social, Cloud and Contact opens its intro over the section; Instant its welcome until done
            assertEquals(sections[i], drawer.getCurrentFragment().getClass());
            // an intro's back arrow leads to its section
            if (drawer.getSupportFragmentManager().getBackStackEntryCount() > 1)
                TestSupport.tap(drawer.findViewById(R.id.ivNavigation));
        }
        TestSupport.openFromDrawer(drawer, "Logout");
        LogoutActivity logout = follow(LogoutActivity.class);
        assertEquals("Dee Test", ((TextView) logout.findViewById(R.id.tvContactName)).getText().toString());
        String token = com.drarovan.android.utilities.SessionManager.getInstance().getAuthToken(logout);
        TestSupport.tap(logout.findViewById(R.id.tv_yes));
        follow(LoginActivity.class);
        assertNull(store.userByToken(token));
    }

    private Store.User user() {
        Store.User u = store.addUser("ann" + System.nanoTime() + "@example.com", "secret123");
        u.firstName = "Ann";
        u.lastName = "Lee";
        u.verified = true;
        return u;
    }

    /** the app opened from a link of an email, as the link service hands it on */
    private void openLink(String query) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/link?" + query));
        Robolectric.buildActivity(SplashActivity.class, link).setup();
    }

    private static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** waits for the next screen the app starts, checks it is the expected one and opens it with that intent */
    private <T extends Activity> T follow(Class<T> screen) {
        assertTrue(TestSupport.await(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }
}
