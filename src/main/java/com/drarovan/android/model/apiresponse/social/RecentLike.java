/*
 * One entry of a feed's recent likes, holding the liker's name and main image.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

public class RecentLike {

    public ImageUrl getMainImageUrl() {
        return mainImageUrl;
    }

    public Name getName() {
        return name;
    }

    private Name name;

    @SerializedName("mainImageURL")
    private ImageUrl mainImageUrl=new ImageUrl();

    public void setMainImageUrl(ImageUrl mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public void setName(Name name) {
        this.name = name;
    }

    /**
     * Sets both fields to empty objects, so callers get a Name and an ImageUrl even when the JSON
     * omits them.
     */
    public RecentLike() {
        this.mainImageUrl =new ImageUrl();
        this.name=new Name();

    }
}
