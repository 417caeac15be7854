package com.drarovan.android.model.apirequest.notes;

import com.google.gson.annotations.SerializedName;

/**
 * One attendee shown on a meeting note: user id, full name and image url.
 */
public class Attendee {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * The only way to set these fields; there are no setters, so an attendee never changes after
     * it is built.
     */
    public Attendee(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
