package com.drarovan.android.model.apiresponse.cloud;

import com.google.gson.annotations.SerializedName;

/**
 * One recipient of a share request: a user or a group, by id, with two flags.
 */
public class ShareData {

    @SerializedName("type")
    private String type;

    @SerializedName("id")
    private String id;

    @SerializedName("isFolder")
    private String isFolder;

    @SerializedName("permission")
    private String permission;

    /**
     * There are no getters; isFolder and permission are strings, not booleans, and go out as the
     * text passed in.
     */
    public ShareData(String type, String id, String isFolder, String permission) {
        this.type = type;
        this.id = id;
        this.isFolder = isFolder;
        this.permission = permission;
    }
}
