/*
 * A cloud folder's details as parsed from JSON. It adds local selection state and a category
 * derived from the "nature" string. Lists use getFolderType to tell image, shared and user-made
 * folders apart, and systemFolder comes from the server.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.google.gson.annotations.SerializedName;

public class FolderDetail {
    @SerializedName("_id")
    private String id = "";

    @SerializedName("type")
    private String type = "";

    @SerializedName("nature")
    private String nature = "";

    @SerializedName("name")
    private String name = "";

    /**
     * count and unreadCount default to 0 when absent. foldersCount and filesCount have no default,
     * so their getters may return null and unboxing them can throw.
     */
    @SerializedName("count")
    private Integer count = 0;

    @SerializedName("unreadCount")
    private Integer unreadCount = 0;
    @SerializedName("foldersCount")
    private Integer foldersCount;
    @SerializedName("filesCount")
    private Integer filesCount;

    public String getId() {
        return id;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public enum FolderType {
        SHARED, IMAGE, CUSTOM
    }

    /**
     * Maps "image" to IMAGE and "shared" to SHARED. Any other value, including "", maps to CUSTOM.
     * A null nature, such as one set through setNature(null), throws when switched on.
     */
    public FolderType getFolderType() {
        FolderType folderType;
        switch (nature) {
            case "image":
                folderType = FolderType.IMAGE;
                break;
            case "shared":
                folderType = FolderType.SHARED;
                break;
            default:
                folderType = FolderType.CUSTOM;
                break;
        }

        return folderType;
    }

    /**
     * Local selection state with no SerializedName annotation. It starts false.
     */
    private boolean isSelected = false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Integer getFilesCount() {
        return filesCount;
    }

    public Integer getFoldersCount() {
        return foldersCount;
    }

    public boolean isSystemFolder() {
        return systemFolder;
    }

    /**
     * Defaults to false when the key is missing.
     */
    @SerializedName("systemFolder")
    private boolean systemFolder = false;
}
