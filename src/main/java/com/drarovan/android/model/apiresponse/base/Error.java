/*
 * Error payload with a detail and a message read from "detail" and "message", plus an errType that
 * has no serialized name. All three start as "", so a missing key reads as "" rather than null.
 */
package com.drarovan.android.model.apiresponse.base;

import com.google.gson.annotations.SerializedName;

public class Error {

    @SerializedName("detail")
    private String detail = "";
    private String errType = "";

    @SerializedName("message")
    private String message = "";

    public Error() {
    }

    public String getDetail() {
        return detail;
    }

    public String getErrType() {
        return this.errType;
    }

    public String getMessage() {
        return message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setErrType(String errType) {
        this.errType = errType;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
