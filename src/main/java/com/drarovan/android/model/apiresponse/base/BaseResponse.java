/*
 * Base for API replies. It holds the server's "error" object and numeric "code", plus a status
 * string and a second code-and-message pair. Subclasses such as SignUpResponse add a "data" field
 * on top of these.
 */
package com.drarovan.android.model.apiresponse.base;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("error")
    private Error error;

    @SerializedName("code")
    private int errorCode;
    private String responseStatus;
    private int statusErrorCode;
    private String statusErrorMessage;

    /**
     * These are the values used when nothing else is supplied. Gson builds the object through this
     * constructor, so errorCode stays -1 when the JSON has no "code" key, and error stays a blank
     * Error when "error" is absent.
     */
    public BaseResponse() {
        errorCode = -1;
        error = new Error();
        statusErrorCode = -1;
        responseStatus = "";
        statusErrorMessage = "";
    }

    public Error getError() {
        return error;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Shortcut to the nested error's message. It returns "" when the reply has an "error" object
     * without a "message".
     */
    public String getErrorMsg() {
        return error.getMessage();
    }

    public String getResponseStatus() {
        return this.responseStatus;
    }

    public int getStatusErrorCode() {
        return this.statusErrorCode;
    }

    public String getStatusErrorMessage() {
        return this.statusErrorMessage;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setStatusErrorCode(int statusErrorCode) {
        this.statusErrorCode = statusErrorCode;
    }

    public void setStatusErrorMessage(String statusErrorMessage) {
        this.statusErrorMessage = statusErrorMessage;
    }
}
