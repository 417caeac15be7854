/*
 * Retrofit endpoint declarations for signing in and for account, token and password flows. Each
 * method returns an unstarted Call that the caller must execute or enqueue. Paths resolve against
 * the base URL of whichever Retrofit instance creates this interface.
 */
package com.drarovan.android.api;

import com.drarovan.android.model.apirequest.auth.LoginRequest;
import com.drarovan.android.model.apirequest.auth.ResetPasswordRequest;
import com.drarovan.android.model.apirequest.auth.TokenRequest;
import com.drarovan.android.model.apiresponse.auth.LoginResponse;
import com.drarovan.android.model.apiresponse.base.BaseDataResponse;
import com.drarovan.android.model.apiresponse.base.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import java.util.Map;

public interface AuthApi {

    @POST("auth/local")
    Call<LoginResponse> login(@Body LoginRequest request);

    @PUT("users/setPassword")
    Call<BaseDataResponse> setPassword(@Body ResetPasswordRequest request);

    @PUT("users/verifyAccount")
    Call<BaseDataResponse> verifyAccount(@Body TokenRequest request);

    /**
     * The token is placed in the URL path, so Retrofit percent-encodes it as a single path
     * segment.
     */
    @GET("users/validateToken/{token}")
    Call<BaseDataResponse> validateToken(@Path("token") String token);

    /**
     * The map's entries are serialized as the JSON object sent as the body, so key names must
     * match what the server reads.
     */
    @POST("users/forgotPassword")
    Call<BaseResponse> requestPasswordReset(@Body Map<String, String> map);

    @PUT("notification/resetCount/{type}")
    Call<BaseResponse> resetNotificationCount(@Path("type") String type);

    @PUT("users/verificationCode")
    Call<BaseResponse> updateVerificationCode(@Body Map<String, String> map);

    @PUT("users/accountVerification")
    Call<BaseResponse> completeAccountVerification(@Body Map<String, String> map);
}
