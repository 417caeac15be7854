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

import e.b_2;
import e.d_2;
import e.r;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

/**
 * Wraps the settings endpoints of SettingsApi and hands each result to an ApiCallback. Every call
 * reports either onSuccess with the value of handleResponse or onFailure with the value of
 * handleFailure, so a caller never gets both for one request.
 */
public class SettingsDataManager extends BaseResponseHandler {
    private Context context;
    private SettingsApi api;
    private static SettingsDataManager instance;

    /**
     * Lazy singleton with no locking. Two threads calling this at the same time on first use can
     * each build an instance. The application context is kept so that the singleton does not hold
     * on to an Activity.
     */
    public static SettingsDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsDataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The auth header is fixed once, in the constructor. After a login or logout the instance has
     * to be cleared so that the next getInstance builds a client with the current token.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * If createSslContext or ApiFactory throws any of the listed exceptions, the stack trace is
     * printed and api stays null. Every later call through this instance then throws
     * NullPointerException when it reaches api.
     */
    private SettingsDataManager(Context context) {
        this.context = context;
        HashMap<String, String> headers = new HashMap<>();
        // The token is read once, here. If it changes later, this instance keeps sending the old
        // value until clearInstance is called.
        headers.put("Authorization", SessionManager.getInstance().getAuthToken(context));
        try {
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

    /**
     * The request carries the device id, so the logout applies to this device.
     */
    public void logout(final ApiCallback<BaseResponse> callback) {
        LogoutRequest request = new LogoutRequest();
        request.setDeviceId(AppUtils.getAndroidId(context));
        api.logout(request).a(new d_2<BaseResponse>() {
            @Override
            public void a(b_2<BaseResponse> call, r<BaseResponse> response) {
                callback.onSuccess(handleResponse(call, response, BaseResponse.class));
            }

            @Override
            public void a(b_2<BaseResponse> call, Throwable t) {
                callback.onFailure(handleFailure(call, t, BaseResponse.class));
            }
        });
    }

    public void updateNotifications(Notifications notifications, final ApiCallback<MyProfileResponse> callback) {
        UpdateNotificationRequest request = new UpdateNotificationRequest();
        request.setNotifications(notifications);
        api.updateNotificationSettings(request).a(new d_2<MyProfileResponse>() {
            @Override
            public void a(b_2<MyProfileResponse> call, r<MyProfileResponse> response) {
                // Retrofit-style responses are invariant in their type argument, so the raw cast
                // is needed to reach handleResponse, which takes r<BaseResponse>. The class
                // argument must match the generic type, or the cast back to MyProfileResponse
                // fails at run time.
                callback.onSuccess((MyProfileResponse) handleResponse(call, (r<BaseResponse>) (r) response,
                        MyProfileResponse.class));
            }

            @Override
            public void a(b_2<MyProfileResponse> call, Throwable t) {
                // On failure the callback still receives a typed response object built by
                // handleFailure, not the Throwable itself.
                callback.onFailure((MyProfileResponse) handleFailure(call, t, MyProfileResponse.class));
            }
        });
    }

    public void updatePreferences(Preferences preferences, final ApiCallback<MyProfileResponse> callback) {
        UpdatePreferenceRequest request = new UpdatePreferenceRequest();
        request.setPreferences(preferences);
        api.updatePreferences(request).a(new d_2<MyProfileResponse>() {
            @Override
            public void a(b_2<MyProfileResponse> call, r<MyProfileResponse> response) {
                callback.onSuccess((MyProfileResponse) handleResponse(call, (r<BaseResponse>) (r) response,
                        MyProfileResponse.class));
            }

            @Override
            public void a(b_2<MyProfileResponse> call, Throwable t) {
                callback.onFailure((MyProfileResponse) handleFailure(call, t, MyProfileResponse.class));
            }
        });
    }

    /**
     * The old and new passwords go to the server in the request body.
     */
    public void changePassword(String oldPassword, String newPassword, final ApiCallback<BaseDataResponse> callback) {
        ChangePasswordRequest request = new ChangePasswordRequest(oldPassword, newPassword);
        api.changePassword(request).a(new d_2<BaseDataResponse>() {
            @Override
            public void a(b_2<BaseDataResponse> call, r<BaseDataResponse> response) {
                callback.onSuccess((BaseDataResponse) handleResponse(call, (r<BaseResponse>) (r) response,
                        BaseDataResponse.class));
            }

            @Override
            public void a(b_2<BaseDataResponse> call, Throwable t) {
                callback.onFailure((BaseDataResponse) handleFailure(call, t, BaseDataResponse.class));
            }
        });
    }

    /**
     * The flag is passed to DeactivateAccountRequest unchanged. The password is sent with it,
     * presumably so the server can confirm the account owner.
     */
    public void deactivateAccount(boolean value, String password,
                                  final ApiCallback<DeactivateAccountResponse> callback) {
        DeactivateAccountRequest request = new DeactivateAccountRequest(value);
        request.setPassword(password);
        api.updateProfileStatus(request).a(new d_2<DeactivateAccountResponse>() {
            @Override
            public void a(b_2<DeactivateAccountResponse> call, r<DeactivateAccountResponse> response) {
                callback.onSuccess((DeactivateAccountResponse) handleResponse(call, (r<BaseResponse>) (r) response,
                        DeactivateAccountResponse.class));
            }

            @Override
            public void a(b_2<DeactivateAccountResponse> call, Throwable t) {
                callback.onFailure((DeactivateAccountResponse) handleFailure(call, t, DeactivateAccountResponse.class));
            }
        });
    }

    /**
     * A read-only fetch with no request body. The result is typed as GetNotificationResponse
     * through the same raw-cast pattern used above.
     */
    public void getNotifications(final ApiCallback<GetNotificationResponse> callback) {
        api.getNotificationSettings().a(new d_2<GetNotificationResponse>() {
            @Override
            public void a(b_2<GetNotificationResponse> call, r<GetNotificationResponse> response) {
                callback.onSuccess((GetNotificationResponse) handleResponse(call, (r<BaseResponse>) (r) response,
                        GetNotificationResponse.class));
            }

            @Override
            public void a(b_2<GetNotificationResponse> call, Throwable t) {
                callback.onFailure((GetNotificationResponse) handleFailure(call, t, GetNotificationResponse.class));
            }
        });
    }

    public void getPreferences(final ApiCallback<GetPreferencesResponse> callback) {
        api.getPreferences().a(new d_2<GetPreferencesResponse>() {
            @Override
            public void a(b_2<GetPreferencesResponse> call, r<GetPreferencesResponse> response) {
                callback.onSuccess((GetPreferencesResponse) handleResponse(call, (r<BaseResponse>) (r) response,
                        GetPreferencesResponse.class));
            }

            @Override
            public void a(b_2<GetPreferencesResponse> call, Throwable t) {
                callback.onFailure((GetPreferencesResponse) handleFailure(call, t, GetPreferencesResponse.class));
            }
        });
    }

}
