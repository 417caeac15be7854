package com.drarovan.android.model.apirequest.auth;

import com.google.gson.annotations.Expose;

/**
 * New password for the account that the reset token from the email link belongs to.
 */
public class ResetPasswordRequest {
    @Expose
    private String token;

    @Expose
    private String password;

    public ResetPasswordRequest(String token, String password){
        this.token = token;
        this.password = password;
    }
}
