package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.a.a.c_2;

/**
 * A user tagged in a post. Both fields stay null when absent.
 */
public class TaggedUsers {

    @c_2(a = "_id")
    private String id;
    @c_2(a = "name")
    private Name name;

    public String getId() {
        return id;
    }

    public Name getName() {
        return name;
    }
}
