package com.drarovan.android.model.apirequest.profile;

/**
 * Avatar upload payload sent as a data URI.
 */
public class UpdateAvatarRequest {

    private String b64Data;

    public UpdateAvatarRequest(String data) {
        // TODO: change content type according to bitmap
        b64Data = "data:image/png;base64," + data;
    }
}
