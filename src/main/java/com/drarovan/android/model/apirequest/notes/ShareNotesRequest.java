package com.drarovan.android.model.apirequest.notes;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

import java.util.List;

/**
 * Shares one note with users and groups. The Java field userIdToShare is written under the name
 * userIds.
 */
public class ShareNotesRequest {

    @a_2
    @c_2(a = "userIds")
    private List<String> userIdToShare;

    @a_2
    @c_2(a = "noteId")
    private String noteId;

    @a_2
    @c_2(a = "groupIds")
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
