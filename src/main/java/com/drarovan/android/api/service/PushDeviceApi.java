/*
 * Registers the current device with the backend for push notifications through one shared, lazily
 * built client. getInstance keeps a single PushDeviceApi bound to the application context. Its
 * constructor builds a ConnectionApi service with an Authorization header and an SSL context.
 * registerDevice fills a UserDeviceRequest with the Firebase token, the Android ID and the
 * platform, and sends it asynchronously. Replies and failures are both turned into
 * UserDeviceResponse objects by the inherited handlers and passed to the caller's ApiCallback.
 */
package com.drarovan.android.api.service;

import android.content.Context;

import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.ConnectionApi;
import com.drarovan.android.api.base.BaseResponseHandler;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.model.apirequest.push.UserDeviceRequest;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.push.UserDeviceResponse;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.SessionManager;
import com.drarovan.android.utilities.ToastHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Push device APIs
 */

public class PushDeviceApi extends BaseResponseHandler {

    private Context context;

    private static PushDeviceApi instance = null;

    /**
     * Builds a new instance when none exists, or when the last build left deviceService null, so a
     * failed SSL setup is retried on the next call. The application context is stored instead of
     * the caller's context, so the instance does not keep an activity alive.
     */
    public static PushDeviceApi getInstance(Context context) {
        if (instance == null || instance.deviceService == null) {
            instance = new PushDeviceApi(context.getApplicationContext());
        }
        return instance;
    }

    private ConnectionApi deviceService;

    private PushDeviceApi(Context context) {
        this.context = context;

        HashMap<String, String> headers = new HashMap<>();
        // The auth token is read only here, so a later token change reaches requests only after
        // clearInstance and a fresh getInstance.
        headers.put("Authorization", SessionManager.getInstance().getAuthToken(context));
        try {
            // Any of the caught exceptions is printed and leaves deviceService null, which
            // getInstance treats as a reason to rebuild.
            deviceService = ApiFactory.create(
                    ConnectionApi.class,
                    headers,
                    SslConfig.getInstance().createSslContext(context));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the static instance even though it is called on an object, so the next getInstance
     * builds a new client with the session's current auth token.
     */
    public void clearInstance() {
        instance = null;
    }

    public void registerDevice(final ApiCallback<UserDeviceResponse> callback) {
        UserDeviceRequest request = new UserDeviceRequest();
        UserDeviceRequest.DeviceData data = request.getDeviceData();
        String token = FirebaseInstanceId.getInstance().getToken();
        // With a null or empty token a toast is shown, but the request is still built and sent
        // without a registration token.
        if (token != null && token.length() > 0) {
            data.setRegistrationTokenId(token);
        } else {
            ToastHelper.getInstance().showToast(context, "This Device Does Not Support Firebase Push Notification!");
        }
        UserDeviceRequest.DeviceInfo info = request.getDeviceData().getDeviceInfo();
        info.setDeviceId(AppUtils.getAndroidId(context));
        info.setPlatform("android");
        data.setDeviceInfo(info);
        request.setDeviceData(data);
        Call<UserDeviceResponse> call = deviceService.registerUserDevice(request);
        call.enqueue(new Callback<UserDeviceResponse>() {
            @Override
            public void onResponse(Call<UserDeviceResponse> call, Response<UserDeviceResponse> response) {
                // The double cast through raw Response lets the base handler accept this typed
                // reply. Its result goes to onSuccess whatever status code it carries.
                callback.onSuccess(handleResponse(call,
                        (Response<BaseResponse>) (Response) response, UserDeviceResponse.class));
            }

            @Override
            public void onFailure(Call<UserDeviceResponse> call, Throwable t) {
                UserDeviceResponse notFound = handleFailure(call, t, UserDeviceResponse.class);
                callback.onFailure(notFound);
            }
        });
    }
}
