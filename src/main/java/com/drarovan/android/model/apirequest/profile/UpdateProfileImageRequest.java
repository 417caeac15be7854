/*
 * Wraps a main image URL string in an ImageUrl, so it serializes as an object under mainImageURL.
 */
package com.drarovan.android.model.apirequest.profile;

import com.drarovan.android.model.ImageUrl;

public class UpdateProfileImageRequest {

    private ImageUrl mainImageURL;

    public UpdateProfileImageRequest(String mainImageURL) {
        this.mainImageURL = new ImageUrl(mainImageURL);
    }
}
