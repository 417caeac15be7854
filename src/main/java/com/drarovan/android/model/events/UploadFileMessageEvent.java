/*
 * Extends MessageEvent with a file upload's BaseResponse, using the request-code and message
 * constructor, so status stays STATUS_SUCCESS (0).
 */
package com.drarovan.android.model.events;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

public class UploadFileMessageEvent extends MessageEvent {

    private BaseResponse uploadFileResponse;

    public UploadFileMessageEvent(int _requestCode, String _message, BaseResponse _uploadFileResponse) {
        super(_requestCode, _message);
        this.uploadFileResponse = _uploadFileResponse;
    }
}
