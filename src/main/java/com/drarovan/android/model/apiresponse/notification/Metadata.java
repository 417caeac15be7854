/*
 * Carries the references a notification points to: ids of a group, feed, folder, file, note,
 * notebook, connection and user, plus a type, link, caption and a list of images. Gson fills it
 * from the metaData key of NotificationData, and its Parcelable support lets it travel inside a
 * parcelled NotificationData, with the read and write methods kept in matching order.
 */
package com.drarovan.android.model.apiresponse.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Metadata implements Parcelable {

    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };
    @SerializedName("images")
    private List<Image> images;
    @SerializedName("groupId")
    private String groupId;
    @SerializedName("feedId")
    private String feedId;
    @SerializedName("folderId")
    private String folderId;
    @SerializedName("fileId")
    private String fileId;
    @SerializedName("noteId")
    private String noteId;
    @SerializedName("notebookId")
    private String notebookId;
    @SerializedName("connectionId")
    private String connectionId;
    /**
     * userId is the one field the no-arg constructor leaves unset, so it is null unless the JSON
     * or a setter provides it, whereas the other strings default to empty.
     */
    @SerializedName("userId")
    private String userId;
    @SerializedName("type")
    private String type;
    @SerializedName("link")
    private String link;
    @SerializedName("caption")
    private String caption;

    /**
     * Gives every field but userId a non-null default, so keys absent from the JSON read back as
     * empty strings or an empty image list.
     */
    public Metadata() {
        this.feedId = "";
        this.images = new ArrayList<>();
        this.noteId = "";
        this.notebookId = "";
        this.fileId = "";
        this.folderId = "";
        this.connectionId = "";
        this.type = "";
        this.link = "";
        this.caption = "";
        this.groupId = "";
    }

    /**
     * The read order must mirror writeToParcel field for field: feedId, images, noteId,
     * notebookId, fileId, folderId, connectionId, type, link, caption, userId, groupId.
     */
    protected Metadata(Parcel in) {
        this.feedId = in.readString();
        // Images are rebuilt with Image.CREATOR, which must read exactly what writeTypedList wrote
        // for each element; a null list that was written comes back as null.
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.noteId = in.readString();
        this.notebookId = in.readString();
        this.fileId = in.readString();
        this.folderId = in.readString();
        this.connectionId = in.readString();
        this.type = in.readString();
        this.link = in.readString();
        this.caption = in.readString();
        this.userId = in.readString();
        this.groupId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the strings and the image list in the fixed sequence the parcel constructor expects;
     * adding a field means inserting it at the same position in both methods, or every later value
     * shifts by one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.feedId);
        dest.writeTypedList(this.images);
        dest.writeString(this.noteId);
        dest.writeString(this.notebookId);
        dest.writeString(this.fileId);
        dest.writeString(this.folderId);
        dest.writeString(this.connectionId);
        dest.writeString(this.type);
        dest.writeString(this.link);
        dest.writeString(this.caption);
        dest.writeString(this.userId);
        dest.writeString(this.groupId);
    }

    /**
     * Caption, link and groupId have getters but no setters, so their values come only from JSON
     * or a parcel.
     */
    public String getCaption() {
        return caption;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returns the stored list itself, so edits through it change this object.
     */
    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public String getLink() {
        return link;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNotebookId() {
        return notebookId;
    }

    public void setNotebookId(String notebookId) {
        this.notebookId = notebookId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
