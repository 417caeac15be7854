package com.drarovan.backend;

/** An error answer: sent like the app's server sends errors, {"code":status,"error":{"message":..,"detail":..}}. */
public class HttpError extends RuntimeException {
    public final int status;

    public HttpError(int status, String message) {
        super(message);
        this.status = status;
    }
}
