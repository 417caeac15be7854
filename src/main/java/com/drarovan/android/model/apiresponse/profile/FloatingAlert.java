/*
 * Read-only view of one floating alert parsed from JSON: an id from the _id key, a destination
 * flag, location, device, title and content. Only the id can be changed afterwards.
 */
package com.drarovan.android.model.apiresponse.profile;

import com.google.gson.annotations.SerializedName;

public class FloatingAlert {
    @SerializedName("_id")
    private String id;
    @SerializedName("destination")
    private boolean destination;
    /**
     * No initializer or constructor sets these strings, so any key missing from the JSON leaves
     * its getter returning null.
     */
    @SerializedName("location")
    private String location;
    @SerializedName("device")
    private String device;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

    public String getDevice() {
        return device;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDestination() {
        return destination;
    }

    public void setId(String id) {
        this.id = id;
    }
}
