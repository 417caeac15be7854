/*
 * Holds an id and three thumbnail strings (small, medium, large) parsed from JSON keys of the same
 * names. Like the other responses, it extends BaseResponse.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class VimeoResponse extends BaseResponse{


    /**
     * Starts every field as an empty string. When Gson builds the object through this constructor,
     * a missing key leaves empty text rather than null.
     */
    public VimeoResponse() {
        this.id = "";
        this.thumbnail_small = "";
        this.thumbnail_medium = "";
        this.thumbnail_large = "";
    }

    @SerializedName("id")
    private String id;

    @SerializedName("thumbnail_small")
    private String thumbnail_small;

    @SerializedName("thumbnail_medium")
    private String thumbnail_medium;

    @SerializedName("thumbnail_large")
    private String thumbnail_large;

    public String getId() {
        return id;
    }

    public String getThumbnail_large() {
        return thumbnail_large;
    }

    public String getThumbnail_medium() {
        return thumbnail_medium;
    }

    public String getThumbnail_small() {
        return thumbnail_small;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setThumbnail_large(String thumbnail_large) {
        this.thumbnail_large = thumbnail_large;
    }

    public void setThumbnail_medium(String thumbnail_medium) {
        this.thumbnail_medium = thumbnail_medium;
    }

    public void setThumbnail_small(String thumbnail_small) {
        this.thumbnail_small = thumbnail_small;
    }
}
