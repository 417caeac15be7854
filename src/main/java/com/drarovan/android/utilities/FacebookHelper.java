/*
 * A static wrapper around the Facebook SDK for login and link sharing. A shared CallbackManager
 * receives results: the host Activity must forward onActivityResult to handleActivityResult, or
 * login and share callbacks never fire. Login rebuilds the manager and permission list on every
 * call, while the share methods create a manager only if none exists. A successful share shows a
 * toast; cancel and error are ignored.
 */
package com.drarovan.android.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.drarovan.android.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

public class FacebookHelper {

    /**
     * Shared by login and sharing. Each login replaces it, so callbacks registered on an earlier
     * manager stop receiving forwarded results.
     */
    private static CallbackManager callbackManager;
    private static LoginManager loginManager;
    private static ArrayList<String> readPermissions;

    /**
     * This is a no-op until login or a share call has created the manager.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void login(Activity activity, FacebookCallback<LoginResult> facebookCallback) {
        // This must run first: it assigns loginManager and readPermissions, which are null before
        // the first login.
        initLogin(facebookCallback);
        loginManager.logInWithReadPermissions(activity, readPermissions);
    }

    public static void shareLink(final Activity activity, String link, String title) {
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setContentTitle(title)
                .build();

        // The share result comes back through the activity result, so registering the callback
        // right after show still catches it via handleActivityResult.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                // The callback is raw-typed, so onSuccess receives Object and must cast it to the
                // share result type.
                handleResult((Sharer.Result) o);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }

            private void handleResult(Sharer.Result result) {
                ToastHelper.getInstance().showToast(activity, R.string.message_social_shared_feed_on_fb);
            }
        });
    }

    /**
     * Same flow as shareLink, with an image URL added to the shared content.
     */
    public static void shareLinkWithImage(final Activity activity, String link, String imgLink, String title) {
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setImageUrl(Uri.parse(imgLink))
                .setContentTitle(title)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Sharer.Result) o);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }

            private void handleResult(Sharer.Result result) {
                ToastHelper.getInstance().showToast(activity, R.string.message_social_shared_feed_on_fb);
            }
        });
    }

    private static void initLogin(FacebookCallback<LoginResult> facebookCallback) {
        // Each login gets a fresh manager, and the caller's callback is registered on it.
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, facebookCallback);
        // A new list is built per login, holding two read permissions.
        readPermissions = new ArrayList<>();
        readPermissions.add("user_friends");
        readPermissions.add("public_profile");
    }


    public static boolean isLoggedIn() {
        // Reports logged in whenever the SDK holds a current access token; expiry is not checked
        // here.
        return AccessToken.getCurrentAccessToken() != null ? true : false;
    }

    public static void logOut() {
        // Clears the SDK login state but leaves the static manager and permission fields as they
        // are.
        LoginManager.getInstance().logOut();
    }
}
