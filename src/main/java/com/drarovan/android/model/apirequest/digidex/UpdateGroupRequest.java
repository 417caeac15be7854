/*
 * Sends a group name plus a list of Entry changes, each tagged with an action.
 */
package com.drarovan.android.model.apirequest.digidex;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UpdateGroupRequest {

    @Expose
    private List<Entry> entries;

    @Expose
    private String name;

    /**
     * These are static, and Gson skips static fields by default, so these values never enter the
     * serialized body.
     */
    public static String ACTION_ADD = "add";
    public static String ACTION_REMOVE = "remove";

    public UpdateGroupRequest(List<Entry> entries, String name) {
        this.entries = entries;
        this.name = name;
    }
}
