/*
 * Shares one note with users and groups. userIdToShare serializes as userIds, alongside noteId and
 * groupIds. The constructor sets all three; setters can later swap the note id or the user list,
 * but groupIds is set only at construction.
 */
package com.drarovan.android.model.apirequest.notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShareNotesRequest {

    @Expose
    @SerializedName("userIds")
    private List<String> userIdToShare;

    @Expose
    @SerializedName("noteId")
    private String noteId;

    @Expose
    @SerializedName("groupIds")
    private List<String> groupIds;

    /**
     * The argument order is users, groups, then note id, which differs from the field order.
     */
    public ShareNotesRequest(List<String> userIdToShare, List<String> groupIds, String noteId) {
        this.userIdToShare = userIdToShare;
        this.noteId = noteId;
        this.groupIds = groupIds;
    }

    public String getNoteId() {
        return noteId;
    }

    public List<String> getUserIdToShare() {
        return userIdToShare;
    }

    /**
     * Set the note ID
     *
     * @param noteId String object
     */
    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    /**
     * Set the list of user to share
     *
     * @param userIds User Id List
     */
    public void setUserIdToShare(List<String> userIds) {
        this.userIdToShare = userIds;
    }


}
