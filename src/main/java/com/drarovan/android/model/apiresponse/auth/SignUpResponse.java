/*
 * Sign-up reply that adds a "data" object to the shared error fields of BaseResponse. Data carries
 * a message, a token and a flag saying whether the account still needs verification.
 */
package com.drarovan.android.model.apiresponse.auth;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class SignUpResponse extends BaseResponse {
    @SerializedName("data")
    private Data data;

    public SignUpResponse() {
        // Built up front so getData() returns an object even when the reply has no "data" key.
        this.data = new Data();
    }

    public Data getData() {
        return this.data;
    }

    public static class Data {
        @SerializedName("message")
        private String message = "";

        /**
         * Missing keys keep these defaults. A reply without "shouldVerified" reads as false, and a
         * reply without a token reads as "".
         */
        @SerializedName("shouldVerified")
        private boolean shouldVerified = false;

        @SerializedName("token")
        private String token = "";

        public String getMessage() {
            return message;
        }

        public String getToken() {
            return token;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setShouldVerified(boolean shouldVerified) {
            this.shouldVerified = shouldVerified;
        }

        public boolean shouldVerified() {
            return this.shouldVerified;
        }
    }
}
