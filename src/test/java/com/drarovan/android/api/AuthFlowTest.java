package com.drarovan.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.drarovan.android.api.service.AuthService;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.auth.LoginResponse;
import com.drarovan.android.model.apiresponse.auth.SignUpResponse;
import com.drarovan.android.model.apiresponse.base.BaseDataResponse;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.utilities.SessionManager;
import com.drarovan.backend.Backend;
import com.drarovan.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Sign-up, phone verification and log-in through the app's services against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

    private final Backend backend = Backend.shared();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signUpVerifyAndLogIn() throws Exception {
        String email = "ann" + System.nanoTime() + "@example.com";
        // The fifth argument is passed as null. Sign-up alone asks for verification; the user's
        // verified flag is checked only after verifyPhone with the stored code.
        SignUpResponse up = call(cb -> UserProfileApi.getInstance(context).signUp("Ann", "Lee", email, "secret123", null, cb));
        assertEquals(200, up.getStatusErrorCode());
        assertTrue(up.getData().shouldVerified());
        Store.User user = backend.store.userByEmail(email);

        BaseResponse sent = call(cb -> AuthService.getInstance(context).sendVerificationCode(email, "+15550100", cb));
        assertEquals(200, sent.getStatusErrorCode());
        BaseResponse wrong = call(cb -> AuthService.getInstance(context).verifyPhone(email, "x" + user.code, cb));
        assertEquals(400, wrong.getStatusErrorCode());
        BaseResponse ok = call(cb -> AuthService.getInstance(context).verifyPhone(email, user.code, cb));
        assertEquals(200, ok.getStatusErrorCode());
        assertTrue(user.verified);

        LoginResponse in = call(cb -> AuthService.getInstance(context).login(email, "secret123", cb));
        assertEquals(200, in.getStatusErrorCode());
        // stored as LoginActivity stores it: the profile first, the token is encrypted with its user id
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.saveUserProfile(in.getData().getUser());
        prefs.setUserToken(in.getData().getToken());
        assertEquals(user.id, prefs.getUserProfile().getUserId());
        assertEquals("Lee", prefs.getUserProfile().getName().getLastName());
        assertSame(user, backend.store.userByToken(SessionManager.getInstance().getAuthToken(context)));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String email = "bob" + System.nanoTime() + "@example.com";
        Store.User user = backend.store.addUser(email, "secret123");
        AppPreferences.getInstance(context).clear(); // the preferences singleton outlives a test
        LoginResponse r = call(cb -> AuthService.getInstance(context).login(email, "secret124", cb));
        assertEquals(400, r.getStatusErrorCode());
        assertEquals("Email or password is incorrect", r.getStatusErrorMessage());
        assertEquals("", AppPreferences.getInstance(context).getString("user_token"));
        // tokens maps issued tokens to users, so finding no value equal to this user shows the
        // refused login issued no token.
        assertFalse(backend.store.tokens.containsValue(user));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        String email = "cy" + System.nanoTime() + "@example.com";
        Store.User user = backend.store.addUser(email, "secret123");
        BaseResponse sent = call(cb -> AuthService.getInstance(context).requestPasswordReset(email, cb));
        assertEquals(200, sent.getStatusErrorCode());
        String token = user.resetToken; // what the emailed link carries
        // authorize reports whether the reset token can still be used: true here, and false once
        // the reset has used it (checked at the end).
        BaseDataResponse valid = call(cb -> AuthService.getInstance(context).authorize(token, cb));
        assertTrue(valid.getData().getStatus());
        BaseDataResponse reset = call(cb -> AuthService.getInstance(context).resetPassword(token, "secret456", cb));
        assertEquals(200, reset.getStatusErrorCode());
        // After the reset the old password is refused with 400, and the new one logs in with 200.
        LoginResponse old = call(cb -> AuthService.getInstance(context).login(email, "secret123", cb));
        assertEquals(400, old.getStatusErrorCode());
        LoginResponse in = call(cb -> AuthService.getInstance(context).login(email, "secret456", cb));
        assertEquals(200, in.getStatusErrorCode());
        // The same token is checked again after resetPassword, and a false status shows the reset
        // consumed it.
        BaseDataResponse used = call(cb -> AuthService.getInstance(context).authorize(token, cb));
        assertFalse(used.getData().getStatus());
    }

    /** runs the call and idles the main looper, where Retrofit delivers the answer, until it comes */
    static <T> T call(Consumer<ApiCallback<T>> request) throws InterruptedException {
        // The AtomicReference carries the answer out of the anonymous callback, whose captured
        // locals must be effectively final.
        AtomicReference<T> got = new AtomicReference<>();
        request.accept(new ApiCallback<T>() {
            // Success and failure both store the response, so tests read status codes instead of
            // depending on which callback ran.
            public void onSuccess(T t) { got.set(t); }
            public void onFailure(T t) { got.set(t); }
        });
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 s in all. The sleep gives the
        // request time to finish before the next idle runs the callback it posted.
        for (int i = 0; i < 500 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns null when no answer came within the rounds, so the caller's next getter fails
        // with a NullPointerException.
        return got.get();
    }
}
