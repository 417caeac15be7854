package com.drarovan.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovan.android.api.service.AuthService;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.api.service.FriendService;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.api.service.SettingsDataManager;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.backend.AuthRoutes;
import com.drarovan.backend.Backend;
import com.drarovan.backend.Store;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the job tests share: the backend stand-in, a signed-in user, and waiting for the app's answers. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Backend backend() {
        // Android creates the manifest's content providers as the app starts, Robolectric only when one is first
        // asked for: the Facebook SDK starts itself in its provider
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.drarovan.android.FacebookInitProvider");
        return Backend.shared();
    }

    /** a new verified user of the stand-in, signed in on the app as LoginActivity signs one in */
    public static Store.User signIn(String firstName) {
        Store.User u = backend().store.addUser(firstName.toLowerCase() + System.nanoTime() + "@example.com", "secret123");
        u.verified = true;
        u.firstName = firstName;
        u.lastName = "Test";
        signIn(u);
        return u;
    }

    /** signs the app in as the given user of the stand-in */
    public static void signIn(Store.User u) {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.clear();
        prefs.saveUserProfile(new Gson().fromJson(AuthRoutes.userJson(u), UserProfile.class));
        prefs.setUserToken(backend().store.issueToken(u));
        prefs.putBoolean("activate", true);
        // a user who has let the app use the location, so the drawer asks no permission over the screen under test
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        resetServices(context);
    }

    /** the services keep the token they were built with: a new sign-in needs new ones */
    public static void resetServices(Context context) {
        AuthService.getInstance(context).clearInstance();
        UserProfileApi.getInstance(context).clearInstance();
        SettingsDataManager.getInstance(context).clearInstance();
        SocialDataManager.getInstance(context).clearInstance();
        NotesApi.getInstance(context).clearInstance();
        ConnectionService.getInstance(context).clearInstance();
        ChatService.getInstance(context).reset();
        CloudApiClient.getInstance(context).reset();
        ExploreService.getInstance(context).reset();
        FriendService.getInstance(context).reset();
    }

    /** the texts that a view and its children show, joined by "|" */
    public static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView && v.isShown()) s.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** runs the main looper, where the app gets its answers, until the condition holds (at most 10 s) */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
