/*
 * Holds ten string fields, an activity, a type and the ids of a feed, notebook, note, folder,
 * file, group, connection and user, which Gson reads from JSON keys of the same names. The
 * no-argument constructor sets every field to an empty string, so any field that is never set
 * reads as empty rather than null. As a Parcelable, the object writes the ten strings in a fixed
 * order, and the Parcel constructor reads them back in that same order. A new field must be added
 * at the same position in both methods, or every value after it shifts into the wrong field.
 */
package com.drarovan.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PushMetaData implements Parcelable {

    @SerializedName("activity")
    private String activity;
    @SerializedName("feedId")
    private String feedId;
    @SerializedName("notebookId")
    private String notebookId;
    @SerializedName("noteId")
    private String noteId;
    @SerializedName("folderId")
    private String folderId;
    @SerializedName("fileId")
    private String fileId;
    @SerializedName("groupId")
    private String groupId;
    @SerializedName("connectionId")
    private String connectionId;
    @SerializedName("userId")
    private String userId;
    @SerializedName("type")
    private String type;

    /**
     * Starts every field as an empty string; Gson then overwrites only the keys present in the
     * JSON.
     */
    public PushMetaData(){
        this.activity = "";
        this.feedId = "";
        this.notebookId = "";
        this.noteId = "";
        this.folderId = "";
        this.fileId = "";
        this.groupId = "";
        this.connectionId = "";
        this.userId = "";
        this.type = "";
    }

    public String getActivity() {
        return activity;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getNotebookId() {
        return notebookId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setNotebookId(String notebookId) {
        this.notebookId = notebookId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * type has a getter but no setter, so its value comes only from Gson, from the parcel
     * constructor, or stays empty.
     */
    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Each readString call must match the writeString call at the same position in writeToParcel:
     * activity first and type last.
     */
    protected PushMetaData(Parcel in) {
        activity = in.readString();
        feedId = in.readString();
        notebookId = in.readString();
        noteId = in.readString();
        folderId = in.readString();
        fileId = in.readString();
        groupId = in.readString();
        connectionId = in.readString();
        userId = in.readString();
        type = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds PushMetaData objects
     * from a Parcel.
     */
    public static final Creator<PushMetaData> CREATOR = new Creator<PushMetaData>() {
        @Override
        public PushMetaData createFromParcel(Parcel in) {
            return new PushMetaData(in);
        }

        @Override
        public PushMetaData[] newArray(int size) {
            return new PushMetaData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout; the reads in the Parcel constructor
        // depend on it.
        dest.writeString(activity);
        dest.writeString(feedId);
        dest.writeString(notebookId);
        dest.writeString(noteId);
        dest.writeString(folderId);
        dest.writeString(fileId);
        dest.writeString(groupId);
        dest.writeString(connectionId);
        dest.writeString(userId);
        dest.writeString(type);
    }

}
