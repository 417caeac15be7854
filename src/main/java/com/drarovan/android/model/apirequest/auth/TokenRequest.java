/*
 * Wraps a single token string, set at construction, as a request body.
 */
package com.drarovan.android.model.apirequest.auth;

public class TokenRequest {
    private String token;

    public TokenRequest(String token){
        this.token = token;
    }
}
