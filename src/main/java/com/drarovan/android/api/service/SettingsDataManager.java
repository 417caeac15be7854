/*
 * Sends the account-settings requests (logout, notification and preference updates, password
 * change, account deactivation, and fetching notification and preference settings) through one
 * SettingsApi client held by a single process-wide instance. getInstance builds that instance from
 * the application context and an Authorization header taken from SessionManager, both on first use
 * and whenever the client could not be created. Each public method builds a request body where one
 * is needed, enqueues the call, and passes the reply or error through the inherited handleResponse
 * or handleFailure with the expected response class. Nothing is returned to the caller; every
 * result arrives asynchronously through the caller's ApiCallback.
 */
package com.drarovan.android.api.service;

import android.content.Context;

import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network.ApiFactory;
import com.drarovan.android.api.SettingsApi;
import com.drarovan.android.network2.SslConfig;
import com.drarovan.android.api.base.BaseResponseHandler;
import com.drarovan.android.model.apirequest.settings.ChangePasswordRequest;
import com.drarovan.android.model.apirequest.settings.DeactivateAccountRequest;
import com.drarovan.android.model.apirequest.settings.LogoutRequest;
import com.drarovan.android.model.apirequest.settings.UpdateNotificationRequest;
import com.drarovan.android.model.apirequest.settings.UpdatePreferenceRequest;
import com.drarovan.android.model.apiresponse.base.BaseDataResponse;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.profile.MyProfileResponse;
import com.drarovan.android.model.apiresponse.settings.DeactivateAccountResponse;
import com.drarovan.android.model.apiresponse.settings.GetNotificationResponse;
import com.drarovan.android.model.apiresponse.settings.GetPreferencesResponse;
import com.drarovan.android.model.apiresponse.settings.Notifications;
import com.drarovan.android.model.apiresponse.settings.Preferences;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

/**
 * Extends BaseResponseHandler so that each enqueue callback can use handleResponse and
 * handleFailure, which turn a Retrofit reply or error into the object handed to the ApiCallback.
 */
public class SettingsDataManager extends BaseResponseHandler {
    /**
     * Always the application context, because getInstance passes getApplicationContext; logout
     * reads the device id from it later.
     */
    private Context context;
    /**
     * Stays null if building the SSL context or the client threw in the constructor; getInstance
     * checks for this to decide whether to rebuild.
     */
    private SettingsApi api;
    /**
     * Shared by every caller of getInstance; replaced there and set to null by clearInstance.
     */
    private static SettingsDataManager instance;

    public static SettingsDataManager getInstance(Context context) {
        // Example: if a constructor failure left api null, the next call builds a fresh instance
        // instead of returning the one without a client.
        if (instance == null || instance.api == null) {
            instance = new SettingsDataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Although this is an instance method, it clears the static field, so the next getInstance
     * builds a new client and reads the auth token again; references callers already hold keep
     * their old client.
     */
    public void clearInstance() {
        instance = null;
    }

    private SettingsDataManager(Context context) {
        this.context = context;
        HashMap<String, String> headers = new HashMap<>();
        // The token value is fixed when the instance is built; calling clearInstance and then
        // getInstance is how a new token gets read.
        headers.put("Authorization", SessionManager.getInstance().getAuthToken(context));
        try {
            // Every exception caught below is printed and otherwise dropped, which leaves api
            // null; getInstance then detects this and builds again on the next call.
            api = ApiFactory.create(SettingsApi.class, headers, SslConfig
                    .getInstance().createSslContext(context));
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

    public void logout(final ApiCallback<BaseResponse> callback) {
        LogoutRequest request = new LogoutRequest();
        // The request carries only the device id read through AppUtils from the stored context.
        request.setDeviceId(AppUtils.getAndroidId(context));
        api.logout(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // No cast is needed here because the call is already typed BaseResponse, unlike
                // the calls in the methods below.
                callback.onSuccess(handleResponse(call, response, BaseResponse.class));
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, BaseResponse.class));
            }
        });
    }

    /**
     * Sends the notifications object unchanged; the reply is parsed as a MyProfileResponse, not as
     * a notifications-only type.
     */
    public void updateNotifications(Notifications notifications, final ApiCallback<MyProfileResponse> callback) {
        UpdateNotificationRequest request = new UpdateNotificationRequest();
        request.setNotifications(notifications);
        api.updateNotificationSettings(request).enqueue(new Callback<MyProfileResponse>() {
            @Override
            public void onResponse(Call<MyProfileResponse> call, Response<MyProfileResponse> response) {
                // Retrofit-style responses are invariant in their type argument, so the raw cast
                // is needed to reach handleResponse, which takes Response<BaseResponse>. The class
                // argument must match the generic type, or the result, typed MyProfileResponse by the
                // call, fails at run time.
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        MyProfileResponse.class));
            }

            @Override
            public void onFailure(Call<MyProfileResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, MyProfileResponse.class));
            }
        });
    }

    /**
     * Has the same shape as updateNotifications, but with a preferences body; the reply is also a
     * MyProfileResponse.
     */
    public void updatePreferences(Preferences preferences, final ApiCallback<MyProfileResponse> callback) {
        UpdatePreferenceRequest request = new UpdatePreferenceRequest();
        request.setPreferences(preferences);
        api.updatePreferences(request).enqueue(new Callback<MyProfileResponse>() {
            @Override
            public void onResponse(Call<MyProfileResponse> call, Response<MyProfileResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        MyProfileResponse.class));
            }

            @Override
            public void onFailure(Call<MyProfileResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, MyProfileResponse.class));
            }
        });
    }

    /**
     * Both passwords go into the request constructor unchanged; this method checks neither their
     * difference nor their length.
     */
    public void changePassword(String oldPassword, String newPassword, final ApiCallback<BaseDataResponse> callback) {
        ChangePasswordRequest request = new ChangePasswordRequest(oldPassword, newPassword);
        api.changePassword(request).enqueue(new Callback<BaseDataResponse>() {
            @Override
            public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        BaseDataResponse.class));
            }

            @Override
            public void onFailure(Call<BaseDataResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, BaseDataResponse.class));
            }
        });
    }

    public void deactivateAccount(boolean value, String password,
                                  final ApiCallback<DeactivateAccountResponse> callback) {
        // The flag goes to the request constructor and the password is set afterwards; the same
        // updateProfileStatus call is used for either value of the flag.
        DeactivateAccountRequest request = new DeactivateAccountRequest(value);
        request.setPassword(password);
        api.updateProfileStatus(request).enqueue(new Callback<DeactivateAccountResponse>() {
            @Override
            public void onResponse(Call<DeactivateAccountResponse> call, Response<DeactivateAccountResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        DeactivateAccountResponse.class));
            }

            @Override
            public void onFailure(Call<DeactivateAccountResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, DeactivateAccountResponse.class));
            }
        });
    }

    /**
     * Fetch calls send no body; only the headers set at construction go with the request.
     */
    public void getNotifications(final ApiCallback<GetNotificationResponse> callback) {
        api.getNotificationSettings().enqueue(new Callback<GetNotificationResponse>() {
            @Override
            public void onResponse(Call<GetNotificationResponse> call, Response<GetNotificationResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetNotificationResponse.class));
            }

            @Override
            public void onFailure(Call<GetNotificationResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetNotificationResponse.class));
            }
        });
    }

    /**
     * Has the same shape as getNotifications, with the reply parsed as GetPreferencesResponse.
     */
    public void getPreferences(final ApiCallback<GetPreferencesResponse> callback) {
        api.getPreferences().enqueue(new Callback<GetPreferencesResponse>() {
            @Override
            public void onResponse(Call<GetPreferencesResponse> call, Response<GetPreferencesResponse> response) {
                callback.onSuccess(handleResponse(call, (Response<BaseResponse>) (Response) response,
                        GetPreferencesResponse.class));
            }

            @Override
            public void onFailure(Call<GetPreferencesResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, GetPreferencesResponse.class));
            }
        });
    }

}
