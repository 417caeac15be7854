/*
 * Holds an email and password, set once in the constructor, for Gson to serialize as a login body.
 */
package com.drarovan.android.model.apirequest.auth;

import com.google.gson.annotations.Expose;

public class LoginRequest {
    @Expose
    private String email;

    @Expose
    private String password;

    public LoginRequest(String email, String password){
        this.email = email;
        this.password = password;
    }
}
