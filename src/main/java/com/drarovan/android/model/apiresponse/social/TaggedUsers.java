/*
 * One user tagged in a feed post, with the id read from the _id key and a Name.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

public class TaggedUsers {

    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private Name name;

    public String getId() {
        return id;
    }

    public Name getName() {
        return name;
    }
}
