/*
 * Turns Retrofit outcomes into a uniform status on BaseResponse models. For a 2xx reply,
 * handleResponse reads the numeric code the server put in the body and writes a matching code,
 * status word and message into the body's status fields. Non-2xx replies and transport failures
 * instead get a fresh instance of the caller's response class, built by reflection, carrying a
 * synthetic status. Callers then branch on getStatusErrorCode, as ErrorHandler does.
 */
package com.drarovan.android.api.base;

import android.util.Log;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class BaseResponseHandler {

    /**
     * This field holds the last instance built by createResponse and is overwritten on every call.
     */
    private BaseResponse response;
    private <T extends BaseResponse> T createResponse(Class respClass) {

        try {
            // Reflection needs an accessible no-argument constructor. If construction throws, the
            // exception is printed and the field's earlier value is returned instead, which is
            // null on the first call.
            response = (BaseResponse) respClass.newInstance();

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

       return (T) response;
    }

    // Maps the error code carried in the body (or the HTTP code) onto the status fields of the response.
    public <T extends BaseResponse> T handleResponse(Call<T> call, Response<? extends BaseResponse> tResponse, Class respClass) {

        T responseObj;

        // isSuccessful covers HTTP 200–299. In this branch the body's own error code picks the
        // case, not the HTTP code; for example, an HTTP 200 whose body says 409 becomes CONFLICT
        // with the body's message.
        if (tResponse.isSuccessful()) {

            switch (tResponse.body().getErrorCode()) {

                case 200:

                    tResponse.body().setResponseStatus("OK");
                    tResponse.body().setStatusErrorCode(200);
                    break;

                case 400:

                    tResponse.body().setStatusErrorCode(400);
                    tResponse.body().setResponseStatus("BAD_REQUEST");
                    tResponse.body().setStatusErrorMessage(tResponse.body().getErrorMsg());

                    break;

                case 409:

                    tResponse.body().setStatusErrorCode(409);
                    tResponse.body().setResponseStatus("CONFLICT");
                    tResponse.body().setStatusErrorMessage(tResponse.body().getErrorMsg());

                    break;

                case 404:

                    tResponse.body().setStatusErrorCode(404);
                    tResponse.body().setResponseStatus("NOT_FOUND");
                    tResponse.body().setStatusErrorMessage(tResponse.body().getErrorMsg());

                    break;

                // For 401 and 403, a fixed message replaces whatever the server sent.
                case 401:

                    tResponse.body().setStatusErrorCode(401);
                    tResponse.body().setResponseStatus("UNAUTHORIZED");
                    tResponse.body().setStatusErrorMessage("Authantication Failed! Please Login Again!");
                    break;

                case 403:

                    tResponse.body().setStatusErrorCode(403);
                    tResponse.body().setResponseStatus("DEACTIVATED");
                    tResponse.body().setStatusErrorMessage("You have deactivated!");
                    break;

                case 422:

                    tResponse.body().setStatusErrorCode(422);
                    tResponse.body().setResponseStatus("UNPROCESSABLE_ENTITY");
                    // The message is taken from the nested error object's detail, so a 422 body
                    // must carry that object.
                    tResponse.body().setStatusErrorMessage(tResponse.body().getError().getDetail());
                    break;

                // Any other body code, such as 500 or 201, is folded into 520 SERVER_ERROR.
                default:

                    tResponse.body().setStatusErrorCode(520);
                    tResponse.body().setResponseStatus("SERVER_ERROR");
                    tResponse.body().setStatusErrorMessage("Server Error Occurred!");

                    break;
            }

            // The same body object mutated above is returned, cast to the caller's type.
            responseObj = (T) tResponse.body();

        } else if (tResponse.code() == 401) {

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


    /**
     * This is meant for a Retrofit onFailure. The test order matters: SocketTimeoutException is
     * itself an IOException, so if it were tested second, a timeout would be reported as
     * NETWORK_ERROR.
     */
    public <T extends BaseResponse> T handleFailure(Call<T> call, Throwable t, Class respClass) {

        T responseObj = createResponse(respClass);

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

        Log.e("Error", String.valueOf(t.getMessage()));

        return responseObj;
    }

    /**
     * This compares with exactly 200, so other 2xx codes such as 204 count as unsuccessful.
     */
    protected boolean isSuccess(int statusCode) {

        return 200 == statusCode;
    }

}
