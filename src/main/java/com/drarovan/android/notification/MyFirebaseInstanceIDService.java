/*
 * Reacts to Firebase instance-ID token refreshes: it fetches and logs the new token, reads the
 * stored user token, and only when that is non-empty asks PushDeviceApi to register the device.
 * Registration results go to a callback that ignores both success and failure.
 */
package com.drarovan.android.notification;

import android.util.Log;

import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.push.UserDeviceResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.api.service.PushDeviceApi;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Both branches are empty, so a failed registration is neither retried nor reported.
     */
    private ApiCallback<UserDeviceResponse> deviceRegistrationCallback = new ApiCallback<UserDeviceResponse>() {
        @Override
        public void onSuccess(UserDeviceResponse apiResponse) {
        }

        @Override
        public void onFailure(UserDeviceResponse apiResponse) {
        }
    };

    /**
     * The token parameter is not passed on; registerDevice receives only this service as context
     * and the callback.
     */
    private void sendRegistrationToServer(String token) {
        PushDeviceApi.getInstance(this).registerDevice(deviceRegistrationCallback);
    }

    // Token refresh callback: re-registers the device only while a user is logged in
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        // The stored user token's length decides whether the refresh leads to a server
        // registration.
        String userToken = AppPreferences.getInstance(this).getString("user_token");
        if (userToken.length() > 0) {
            sendRegistrationToServer(refreshedToken);
        }
    }
}
