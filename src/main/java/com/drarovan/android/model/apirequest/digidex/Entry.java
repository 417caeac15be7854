/*
 * One group-change step that pairs an action with an id, as UpdateGroupRequest lists them.
 */
package com.drarovan.android.model.apirequest.digidex;

public class Entry {

    private String action, id;

    public Entry(String action, String id) {
        this.action = action;
        this.id = id;
    }

}
