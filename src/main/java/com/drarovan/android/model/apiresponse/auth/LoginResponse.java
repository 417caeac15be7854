/*
 * Gson model of the login answer. The constructor and field initializers default to an empty
 * UserProfile and an empty token. getData().getUser() and getToken() therefore return non-null
 * values when the server leaves those keys out.
 */
package com.drarovan.android.model.apiresponse.auth;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user and the session token.
 */
public class LoginResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public LoginResponse() {
        this.data = new Data();
    }

    public Data getData() {
        return this.data;
    }

    /**
     * Static nested, so Gson can create it on its own when parsing the "data" object.
     */
    public static class Data {
        @SerializedName("user")
        private UserProfile user = new UserProfile();

        @SerializedName("token")
        private String token = "";

        public UserProfile getUser() {
            return user;
        }

        public String getToken() {
            return token;
        }
    }
}
