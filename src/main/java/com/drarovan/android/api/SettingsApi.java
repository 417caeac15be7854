/*
 * Declares account-settings endpoints under users/ for Retrofit: password change, profile status,
 * logout, and reading or writing notification and preference settings. Each write is a PUT whose
 * typed request object is converted to the body, and each read is a GET with no parameters.
 */
package com.drarovan.android.api;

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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface SettingsApi {

    /**
     * Returns BaseDataResponse rather than the BaseResponse that logout uses.
     */
    @PUT("users/changePassword")
    Call<BaseDataResponse> changePassword(@Body ChangePasswordRequest request);

    @PUT("users/profileStatus")
    Call<DeactivateAccountResponse> updateProfileStatus(@Body DeactivateAccountRequest request);

    @PUT("users/logout")
    Call<BaseResponse> logout(@Body LogoutRequest request);

    /**
     * updateNotificationSettings and updatePreferences both PUT to users/settings and both decode
     * into MyProfileResponse, so only the request type differs. Reads go to separate notifications
     * and preferences paths.
     */
    @PUT("users/settings")
    Call<MyProfileResponse> updateNotificationSettings(@Body UpdateNotificationRequest request);

    @PUT("users/settings")
    Call<MyProfileResponse> updatePreferences(@Body UpdatePreferenceRequest request);

    @GET("users/settings/notifications")
    Call<GetNotificationResponse> getNotificationSettings();

    @GET("users/settings/preferences")
    Call<GetPreferencesResponse> getPreferences();
}
