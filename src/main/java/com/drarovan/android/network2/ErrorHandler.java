/*
 * Acts, from an Activity, on the status fields that BaseResponseHandler fills in. A 401 or 403
 * ends the session and returns to the login screen, other known error codes show a toast, and the
 * boolean result tells the caller whether it may go on using the response. Logout first resets the
 * API service singletons, then disconnects the chat socket, clears chat threads, preferences and
 * the Facebook session, and starts LoginActivity as the root of a new task.
 */
package com.drarovan.android.network2;

import android.app.Activity;
import android.content.Intent;

import com.drarovan.android.activities.auth.LoginActivity;
import com.drarovan.android.api.service.AuthService;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.api.service.CloudApiClient;
import com.drarovan.android.api.service.ConnectionService;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.api.service.FriendService;
import com.drarovan.android.api.service.NotesApi;
import com.drarovan.android.api.service.PushDeviceApi;
import com.drarovan.android.api.service.SettingsDataManager;
import com.drarovan.android.api.service.SocialDataManager;
import com.drarovan.android.api.service.UserProfileApi;
import com.drarovan.android.api.service.VimeoClient;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.chat.ChatThreadManager;
import com.drarovan.android.chat.SocketManager;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.utilities.FacebookHelper;
import com.drarovan.android.utilities.ToastHelper;

/**
 * The type parameter only types the handle methods' argument. The shared instance is raw, so
 * callers use it unchecked.
 */
public class ErrorHandler<T extends BaseResponse> {

    private static ErrorHandler instance;

    private ErrorHandler() {

    }

    public static ErrorHandler getInstance() {

        if (instance == null) {

            instance = new ErrorHandler();
        }

        return instance;
    }

    /**
     * Every step runs inside one try, so an exception in any step skips the steps after it,
     * including navigation to the login screen, and is only printed.
     */
    private void logout(Activity activity) {

        try {

            clearSessionData(activity);

            SocketManager.getInstance(activity).disconnect();
            ChatThreadManager.getInstance(activity).clear();
            AppPreferences.getInstance(activity).clear();
            FacebookHelper.logOut();

            Intent intent = new Intent(activity, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back cannot
            // return to signed-in screens. finish also ends the calling activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This calls the clear or reset method of each service singleton. For VimeoClient it drops the
     * singleton, so the next getInstance builds a new client.
     */
    private void clearSessionData(Activity activity) {

        UserProfileApi.getInstance(activity).clearInstance();
        AuthService.getInstance(activity).clearInstance();
        CloudApiClient.getInstance(activity).reset();
        ConnectionService.getInstance(activity).clearInstance();
        ExploreService.getInstance(activity).reset();
        ChatService.getInstance(activity).reset();
        FriendService.getInstance(activity).reset();
        NotesApi.getInstance(activity).clearInstance();
        PushDeviceApi.getInstance(activity).clearInstance();
        SettingsDataManager.getInstance(activity).clearInstance();
        SocialDataManager.getInstance(activity).clearInstance();
        VimeoClient.getInstance().clearInstance();
    }


    // Returns true when the response carries no error; otherwise shows it or logs the user out.
    public boolean handleError(Activity activity, T response) {

        boolean isSessionOut = false;

        // A 401 or 403 logs the user out and returns false, so the caller should stop handling
        // this response.
        if (response.getStatusErrorCode() == 401 || response.getStatusErrorCode() == 403) {

            logout(activity);
            isSessionOut = false;

        } else if (response.getStatusErrorCode() == 422) {

            // A 422 message containing "4-digit" is replaced with fixed text. Otherwise the nested
            // error's message is shown when that object is present, and the status message when it
            // is not.
            if (response.getStatusErrorMessage().contains("4-digit")) {
                ToastHelper.getInstance().showToast(activity, "You entered an invalid code.");
            } else {

                if (response.getError() != null) {

                    ToastHelper.getInstance().showToast(activity, response.getError().getMessage());

                } else {

                    ToastHelper.getInstance().showToast(activity, response.getStatusErrorMessage());
                }

            }

            isSessionOut = false;

        } else if (response.getStatusErrorCode() == 400
                || response.getStatusErrorCode() == 520
                || response.getStatusErrorCode() == 404
                || response.getStatusErrorCode() == 401
                || response.getStatusErrorCode() == 409) {

            ToastHelper.getInstance().showToast(activity, response.getStatusErrorMessage());
            isSessionOut = false;

        } else { isSessionOut = true;}

        return isSessionOut;
    }

    /**
     * This covers the codes handleFailure produces. 99, 444 and 500 show their message and return
     * false, while anything else returns true, so a response that came from handleResponse passes
     * through.
     */
    public boolean handleNetworkError(Activity activity, T response) {

        boolean isSessionOut;

        if (response.getStatusErrorCode() == 99 || response.getStatusErrorCode() == 444 || response.getStatusErrorCode() == 500) {
            ToastHelper.getInstance().showToast(activity, response.getStatusErrorMessage());
            isSessionOut = false;

        } else { isSessionOut = true; }

        return isSessionOut;
    }
}
