/*
 * A single cloud file as shown in folder and shared lists. It can be parsed from JSON, built from
 * a CloudFile, a CloudFileDetail, a recent photo Item or a bare link, and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order. sharedList is not written, so an unparcelled copy has a null sharedList.
 */
package com.drarovan.android.model.apiresponse.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileInFolder implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<FileInFolder> CREATOR = new Creator<FileInFolder>() {
        @Override
        public FileInFolder createFromParcel(Parcel in) {
            return new FileInFolder(in);
        }

        @Override
        public FileInFolder[] newArray(int size) {
            return new FileInFolder[size];
        }
    };
    @SerializedName("_id")
    private String id;
    @SerializedName("shared")
    private List<CloudSharedBean> sharedList;
    @SerializedName("parent")
    private String folderId;
    @SerializedName("comment_count")
    private int comment_count;

    public String getLink() {
        return link;
    }

    /**
     * Fields without SerializedName map to JSON keys with the same name.
     */
    private String link;

    public String getId() {
        return id;
    }

    private String ownerId;

    public String getName() {
        return name;
    }

    private String name;

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Local UI state, defaults false, and changes only through the setters.
     */
    private boolean isSelect;

    public boolean isMine() {
        return isMine;
    }

    private boolean isMine;

    public String getFolderId() {
        return folderId;
    }

    private long size;

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    private String type;

    public String getMimeType() {
        return mimeType;
    }

    private String mimeType;

    public boolean isUnread() {
        return isUnread;
    }

    public void setUnread(boolean unread) {
        isUnread = unread;
    }

    private boolean isUnread;

    /**
     * Sets every field to an empty or false value, so objects built through this constructor start
     * with no null strings or lists.
     */
    public FileInFolder() {
        this.id = "";
        this.sharedList = new ArrayList<>();
        this.folderId = "";
        this.comment_count = 0;
        this.link = "";
        this.ownerId = "";
        this.name = "";
        this.isSelect = false;
        this.isMine = false;
        this.size = 0;
        this.type = "";
        this.mimeType = "";
        this.isUnread = false;
    }

    public String getOwnerId() {
        return ownerId;
    }


    /**
     * Reads in exactly the order writeToParcel writes: id, link, ownerId, name, isSelect, isMine,
     * folderId, size, type, mimeType, comment_count, isUnread. Adding a field means changing both
     * methods at the same position.
     */
    protected FileInFolder(Parcel in) {
        id = in.readString();
        link = in.readString();
        ownerId = in.readString();
        name = in.readString();
        isSelect = in.readByte() != 0;
        isMine = in.readByte() != 0;
        folderId = in.readString();
        size = in.readLong();
        type = in.readString();
        mimeType = in.readString();
        comment_count = in.readInt();
        isUnread = in.readByte() != 0;
    }


    /**
     * The CloudFile source path becomes link. Selection, ownership and unread flags start false
     * whatever the source holds.
     */
    public FileInFolder(CloudFile cloudFile) {
        this.id = cloudFile.getId();
        this.sharedList = new ArrayList<>();
        this.folderId = cloudFile.getFolderId();
        this.comment_count = cloudFile.getCommentCount();
        this.link = cloudFile.getSourcePath();
        this.ownerId = cloudFile.getOwnerId();
        this.name = cloudFile.getName();
        this.isSelect = false;
        this.isMine = false;
        this.size = cloudFile.getFileSize();
        this.type = cloudFile.getType();
        this.mimeType = cloudFile.getMimeType();
        this.isUnread = false;
    }

    /**
     * folderId and ownerId are not set and stay null. The comment count starts at 0 rather than
     * being copied.
     */
    public FileInFolder(CloudFileDetail cloudFile) {
        this.id = cloudFile.getId();
        this.sharedList = new ArrayList<>();
        this.comment_count = 0;
        this.link = cloudFile.getSourcePath();
        this.name = cloudFile.getName();
        this.isSelect = false;
        this.isMine = false;
        this.size = cloudFile.getFileSize();
        this.type = cloudFile.getType();
        this.mimeType = cloudFile.getMineType();
        this.isUnread = false;
    }

    /**
     * Photo items carry no type or share list, so type and sharedList stay null. mimeType is
     * always "image/jpeg", and ownerId comes from the caller because Item has none.
     */
    public FileInFolder(CloudRecentPhoto.Item item, String ownerId) {
        this.id = item.getId();
        this.name = item.getName();
        this.link = item.getLink();
        this.comment_count = item.getCommentCount();
        this.size = item.getFileSize();
        this.ownerId = ownerId;
        this.mimeType = "image/jpeg";
        this.folderId = item.getParentId();
    }

    /**
     * Only link is set. Every other reference field is null and the flags are false.
     */
    public FileInFolder(String link) {
        this.link = link;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    /**
     * The order here defines the Parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(link);
        dest.writeString(ownerId);
        dest.writeString(name);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (isMine ? 1 : 0));
        dest.writeString(folderId);
        dest.writeLong(size);
        dest.writeString(type);
        dest.writeString(mimeType);
        dest.writeInt(comment_count);
        dest.writeByte((byte) (isUnread ? 1 : 0));
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public int getCommentCount() {
        return comment_count;
    }

    public void setCommentCount(int number) {
        comment_count = number;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public List<CloudSharedBean> getSharedList() {
        return sharedList;
    }
}
