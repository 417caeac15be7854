/*
 * Holds the type, title, link and image of shared link or video content, as read by Gson or set
 * one field at a time. All four start as empty strings, so a missing key reads as empty rather
 * than null. Unlike the call and location models, this class is not Parcelable.
 */
package com.drarovan.android.model.apiresponse.social;

import com.google.gson.annotations.SerializedName;

/**
 * Link or video data shared into a chat message.
 */
public class SourceData {

    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("link")
    private String link;

    @SerializedName("image")
    private String image;

    public SourceData() {
        this.type = "";
        this.title = "";
        this.link = "";
        this.image = "";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
