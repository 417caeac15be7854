/*
 * An attendee record with getters only. Its fields are mapped by SerializedName, so the _id key
 * lands in id, next to a Name and a mainImageURL ImageUrl.
 */
package com.drarovan.android.model.apirequest.notes;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

public class Attendees {

    @SerializedName("name")
    private Name name;

    @SerializedName("_id")
    private String id;

    @SerializedName("mainImageURL")
    private ImageUrl mainImageURL;

    public String getId() {
        return id;
    }

    public ImageUrl getMainImageURL() {
        return mainImageURL;
    }

    public Name getName() {
        return name;
    }
}
