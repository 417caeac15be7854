package com.drarovan.android.model.apirequest.notes;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.a.a.c_2;

/**
 * Attendee as read inside a Meeting. Its id is taken from the _id field.
 */
public class Attendees {

    @c_2(a = "name")
    private Name name;

    @c_2(a = "_id")
    private String id;

    @c_2(a = "mainImageURL")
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
