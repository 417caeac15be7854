/*
 * Wraps a list of group strings in one object for Gson serialization.
 */
package com.drarovan.android.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class GroupList {

    @Expose
    private List<String> groups;

    public GroupList(List<String> groups) {
        this.groups = groups;
    }
}
