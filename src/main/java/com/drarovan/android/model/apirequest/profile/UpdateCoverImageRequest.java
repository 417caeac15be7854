/*
 * Wraps a cover image URL string in an ImageUrl, so it serializes as an object under
 * coverImageURL.
 */
package com.drarovan.android.model.apirequest.profile;

import com.drarovan.android.model.ImageUrl;

public class UpdateCoverImageRequest {

    private ImageUrl coverImageURL;

    public UpdateCoverImageRequest(String coverImageURL) {
        this.coverImageURL = new ImageUrl(coverImageURL);
    }
}
