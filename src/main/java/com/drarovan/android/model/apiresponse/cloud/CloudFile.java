/*
 * Cloud file entry that Gson fills, or that is converted from FileInFolder, CloudFileDetail or
 * CloudFileInfo, plus a local isSelected flag. The conversions differ in what they copy: none of
 * them sets nature, and the CloudFileInfo route also leaves parentId and ownerId null. isFileOwned
 * compares ownerId with the user id of the profile stored in AppPreferences.
 */
package com.drarovan.android.model.apiresponse.cloud;

import android.content.Context;

import com.drarovan.android.cache.AppPreferences;
import com.google.gson.annotations.SerializedName;

public class CloudFile {

    @SerializedName("_id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("name")
    private String name;

    @SerializedName("nature")
    private String nature;

    @SerializedName("parent")
    private String parentId;

    @SerializedName("ownerId")
    private String ownerId;

    @SerializedName("size")
    private long fileSize;

    @SerializedName("link")
    private String sourcePath;

    @SerializedName("mimeType")
    private String mimeType;

    @SerializedName("comment_count")
    private int comment_count;

    /**
     * Selection state kept on the object and changed through setSelected. It starts false in every
     * constructor.
     */
    private boolean isSelected = false;

    /**
     * Every serialized field gets a non-null default here, so a sparse reply leaves "" and 0
     * rather than null.
     */
    public CloudFile() {
        id = "";
        type = "";
        name = "";
        parentId = "";
        ownerId = "";
        fileSize = 0;
        nature = "";
        sourcePath = "";
        mimeType = "";
        comment_count = 0;
    }

    /**
     * Copies everything except nature, which stays null on this path.
     */
    public CloudFile(FileInFolder fileInFolder) {
        id = fileInFolder.getId();
        type = fileInFolder.getType();
        name = fileInFolder.getName();
        parentId = fileInFolder.getFolderId();
        ownerId = fileInFolder.getOwnerId();
        fileSize = fileInFolder.getSize();
        sourcePath = fileInFolder.getLink();
        mimeType = fileInFolder.getMimeType();
        comment_count = fileInFolder.getCommentCount();
    }

    /**
     * The owner id comes from the nested owner object, and the parent id is "" when the detail has
     * no parent. The comment count is the size of the detail's comment list.
     */
    public CloudFile(CloudFileDetail fileDetail) {
        id = fileDetail.getId();
        type = fileDetail.getType();
        name = fileDetail.getName();
        parentId = fileDetail.getFolderId();
        ownerId = fileDetail.getFileOwnerDetail().getFileOwnerId();
        fileSize = fileDetail.getFileSize();
        sourcePath = fileDetail.getSourcePath();
        mimeType = fileDetail.getMineType();
        comment_count = fileDetail.getCommentCount();
    }

    /**
     * Copies only id, type, name, link and MIME type. Size and comment count are 0, and parentId,
     * ownerId and nature stay null.
     */
    public CloudFile(CloudFileInfo cloudFileInfo) {
        id = cloudFileInfo.getId();
        type = cloudFileInfo.getType();
        name = cloudFileInfo.getName();
        sourcePath = cloudFileInfo.getSourcePath();
        mimeType = cloudFileInfo.getMimeType();
        fileSize = 0;
    }

    /**
     * Cuts the text from the last dot onward, so "report.final.pdf" gives "report.final". A name
     * whose first dot is at index 0, such as ".env.bak", is returned whole.
     */
    public String filewithoutExtension() {
        if (this.name.indexOf(".") > 0) {
            return this.name.substring(0, this.name.lastIndexOf("."));
        }
        return this.name;
    }

    public int getCommentCount() {
        return comment_count;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFolderId() {
        return parentId;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getNature() {
        return nature;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getType() {
        return type;
    }

    /**
     * Compares with the stored profile's user id. On the CloudFileInfo path ownerId is null, so
     * the comparison is made against null.
     */
    public boolean isFileOwned(Context context) {
        return AppPreferences.getInstance(context).getUserProfile().getUserId().equals(ownerId);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCommentCount(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
