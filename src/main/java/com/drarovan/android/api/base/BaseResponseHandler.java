package com.drarovan.android.api.base;

import android.util.Log;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

import e.b_2;
import e.r;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Base for API clients that turn Retrofit responses and failures into a BaseResponse with status
 * code, status name and message.
 */
public class BaseResponseHandler<T extends BaseResponse> {

    private T response;
    private T createResponse(Class respClass) {

        try {
            // On reflection failure this leaves the field unchanged, so a previous object or null
            // is returned; the class needs an accessible no-arg constructor.
            response = (T) respClass.newInstance();

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

       return response;
    }

    // Maps the error code carried in the body (or the HTTP code) onto the status fields of the response.
    public T handleResponse(b_2<T> call, r<BaseResponse> tResponse, Class respClass) {

        T responseObj;

        // The switch reads the error code from the body, not the HTTP status, so a 2xx reply with
        // an error code still maps to an error.
        if (tResponse.c()) {

            switch (tResponse.d().getErrorCode()) {

                case 200:

                    tResponse.d().setResponseStatus("OK");
                    tResponse.d().setStatusErrorCode(200);
                    break;

                case 400:

                    tResponse.d().setStatusErrorCode(400);
                    tResponse.d().setResponseStatus("BAD_REQUEST");
                    tResponse.d().setStatusErrorMessage(tResponse.d().getErrorMsg());

                    break;

                case 409:

                    tResponse.d().setStatusErrorCode(409);
                    tResponse.d().setResponseStatus("CONFLICT");
                    tResponse.d().setStatusErrorMessage(tResponse.d().getErrorMsg());

                    break;

                case 404:

                    tResponse.d().setStatusErrorCode(404);
                    tResponse.d().setResponseStatus("NOT_FOUND");
                    tResponse.d().setStatusErrorMessage(tResponse.d().getErrorMsg());

                    break;

                case 401:

                    tResponse.d().setStatusErrorCode(401);
                    tResponse.d().setResponseStatus("UNAUTHORIZED");
                    tResponse.d().setStatusErrorMessage("Authantication Failed! Please Login Again!");
                    break;

                case 403:

                    tResponse.d().setStatusErrorCode(403);
                    tResponse.d().setResponseStatus("DEACTIVATED");
                    tResponse.d().setStatusErrorMessage("You have deactivated!");
                    break;

                case 422:

                    tResponse.d().setStatusErrorCode(422);
                    tResponse.d().setResponseStatus("UNPROCESSABLE_ENTITY");
                    // Assumes the 422 body carries an error object; a missing one throws here.
                    tResponse.d().setStatusErrorMessage(tResponse.d().getError().getDetail());
                    break;

                default:

                    // Any code not listed above, including other 2xx codes, is reported as 520
                    // SERVER_ERROR.
                    tResponse.d().setStatusErrorCode(520);
                    tResponse.d().setResponseStatus("SERVER_ERROR");
                    tResponse.d().setStatusErrorMessage("Server Error Occurred!");

                    break;
            }

            responseObj = (T) tResponse.d();

        } else if (tResponse.a() == 401) {

            responseObj = createResponse(respClass);
            responseObj.setResponseStatus("UNAUTHORIZED");
            responseObj.setStatusErrorCode(401);
            responseObj.setStatusErrorMessage("Authantication Failed! Please Login Again!");

        } else {

            responseObj = createResponse(respClass);
            responseObj.setResponseStatus("SERVER_ERROR");
            responseObj.setStatusErrorCode(520);
            responseObj.setStatusErrorMessage("Server Error Occurred!");
        }

        return responseObj;
    }


    public T handleFailure(b_2<T> call, Throwable t, Class respClass) {

        T responseObj = createResponse(respClass);

        // SocketTimeoutException is a subclass of IOException, so it must be tested first or
        // timeouts would be reported as network errors.
        if (t instanceof SocketTimeoutException) {
            responseObj.setStatusErrorCode(500);
            responseObj.setResponseStatus("LARGE_FILE");
            responseObj.setStatusErrorMessage("Server not responding!");

        } else if (t instanceof IOException) {

            responseObj.setStatusErrorCode(99);
            responseObj.setResponseStatus("NETWORK_ERROR");
            responseObj.setStatusErrorMessage("Network Error Occurred!");

        } else {

            responseObj.setStatusErrorCode(444);
            responseObj.setResponseStatus("UNEXPECTED");
            responseObj.setStatusErrorMessage("Unexpected Error occurred!");
        }

        // String.valueOf keeps a null message from throwing in Log.e.
        Log.e("Error", String.valueOf(t.getMessage()));

        return responseObj;
    }

    protected boolean isSuccess(int statusCode) {

        return 200 == statusCode;
    }

}
