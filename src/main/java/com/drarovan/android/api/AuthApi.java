package com.drarovan.android.api;

import com.drarovan.android.model.apirequest.auth.LoginRequest;
import com.drarovan.android.model.apirequest.auth.ResetPasswordRequest;
import com.drarovan.android.model.apirequest.auth.TokenRequest;
import com.drarovan.android.model.apiresponse.auth.LoginResponse;
import com.drarovan.android.model.apiresponse.base.BaseDataResponse;
import com.drarovan.android.model.apiresponse.base.BaseResponse;

import e.b.o;
import e.b.p;
import e.b.s;

import java.util.Map;

/**
 * Retrofit interface for login, password, verification and notification-count endpoints.
 */
public interface AuthApi {

    @o(a = "auth/local")
    e.b_2<LoginResponse> login(@e.b.a_2 LoginRequest request);

    @p(a = "users/setPassword")
    e.b_2<BaseDataResponse> setPassword(@e.b.a_2 ResetPasswordRequest request);

    @p(a = "users/verifyAccount")
    e.b_2<BaseDataResponse> verifyAccount(@e.b.a_2 TokenRequest request);

    /**
     * The token is placed in the URL path, so it shows up in request logs and URLs.
     */
    @e.b.f(a = "users/validateToken/{token}")
    e.b_2<BaseDataResponse> validateToken(@s(a = "token") String token);

    /**
     * Map bodies let callers send arbitrary string fields without a request class.
     */
    @o(a = "users/forgotPassword")
    e.b_2<BaseResponse> requestPasswordReset(@e.b.a_2 Map<String, String> map);

    @p(a = "notification/resetCount/{type}")
    e.b_2<BaseResponse> resetNotificationCount(@s(a = "type") String type);

    @p(a = "users/verificationCode")
    e.b_2<BaseResponse> updateVerificationCode(@e.b.a_2 Map<String, String> map);

    @p(a = "users/accountVerification")
    e.b_2<BaseResponse> completeAccountVerification(@e.b.a_2 Map<String, String> map);
}
