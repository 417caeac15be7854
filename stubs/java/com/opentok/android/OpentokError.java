// Stand-in for OpenTok's OpentokError (its SDK needs an absent native engine): only the members this app calls.
package com.opentok.android;

public class OpentokError {
    public enum ErrorCode {
        SessionConnectionFailed(1006), SessionIllegalState(1015), PublisherInternalError(2000), SubscriberInternalError(3000);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getErrorCode() {
            return code;
        }
    }

    private final ErrorCode errorCode;
    private final String message;

    public OpentokError(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
