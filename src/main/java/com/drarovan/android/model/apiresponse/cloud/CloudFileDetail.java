/*
 * Full detail for one cloud file: comments, shared contacts, owner, parent folder, size, download
 * count, type data and last update time. Besides plain getters, it derives display values: the
 * owner label, a relative modified time, and a comment count taken from the size of the comment
 * list. Ownership is decided by comparing the owner's id with the user id of the profile stored in
 * AppPreferences. CloudFile's constructor reads the owner id and folder id from here.
 */
package com.drarovan.android.model.apiresponse.cloud;

import android.content.Context;
import android.text.format.DateUtils;

import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CloudFileDetail {
    @SerializedName("comment")
    private List<String> mComments;
    @SerializedName("shared")
    private List<CloudSharedContact> mSharedUserList;
    @SerializedName("ownerId")
    private Owner fileOwnerDetail;
    @SerializedName("_id")
    private String id;
    @SerializedName("download")
    private int downloadCount;
    @SerializedName("parent")
    private Parent parent;
    @SerializedName("size")
    private long fileSize;
    @SerializedName("name")
    private String name;
    @SerializedName("nature")
    private String nature;
    @SerializedName("mimeType")
    private String mineType;
    @SerializedName("updatedAt")
    private long modifiedAt;

    @SerializedName("link")
    private String sourcePath;
    @SerializedName("type")
    private String type;

    /**
     * parent is the only object field given no default here, which is why getFolderId checks it
     * for null.
     */
    public CloudFileDetail() {
        id = "";
        type = "";
        name = "";
        fileSize = 0;
        nature = "";
        sourcePath = "";
        mineType = "";
        mComments = new ArrayList<>();
        mSharedUserList = new ArrayList<>();
        downloadCount = 0;
        modifiedAt = 0;
        fileOwnerDetail = new Owner();
    }

    /**
     * Returns "Me" for the current user's own file; otherwise it returns the owner's full name as
     * built by Name.
     */
    public String fileOwerNameForDetailScreen(Context context) {
        if (isFileOwned(context)) {
            return "Me";
        }

        return fileOwnerDetail.name.getUserFullName();
    }

    /**
     * Counts entries in the "comment" list, so it is 0 when that key is missing.
     */
    public int getCommentCount() {
        return mComments.size();
    }

    public List<String> getComments() {
        return mComments;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public Owner getFileOwnerDetail() {
        return fileOwnerDetail;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFolderId() {
        return this.parent == null ? "" : parent.getId();
    }

    public String getId() {
        return id;
    }

    public String getMineType() {
        return mineType;
    }

    /**
     * Passes modifiedAt to Android's DateUtils as epoch milliseconds, which gives a phrase
     * relative to now such as "5 minutes ago".
     */
    public String getModifiedTimeAgo() {
        return DateUtils.getRelativeTimeSpanString(modifiedAt).toString();
    }

    public String getName() {
        return name;
    }

    public String getNature() {
        return nature;
    }

    public List<CloudSharedContact> getSharedUserList() {
        return mSharedUserList;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getType() {
        return type;
    }

    public boolean isFileOwned(Context context) {
        // Reads Owner's private field directly, which Java permits inside the enclosing class.
        return AppPreferences.getInstance(context).getUserProfile().getUserId().equals(fileOwnerDetail.fileOwnerId);
    }

    public static class Owner {
        @SerializedName("_id")
        private String fileOwnerId;

        @SerializedName("name")
        private Name name;

        public Owner() {
            fileOwnerId = "";
            name = new Name();
        }

        public String getFileOwnerId() {
            return fileOwnerId;
        }
    }

    public static class Parent {
        @SerializedName("_id")
        private String id;

        public Parent() {

        }

        public String getId() {
            return id;
        }
    }
}
