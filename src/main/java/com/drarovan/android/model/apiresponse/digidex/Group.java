/*
 * Chat group model that Gson fills from JSON and that Android can pass between components as a
 * Parcelable. It can be built empty with non-null defaults, copied from a ChatMessageThread, or
 * partially built from an id or a name and id. Partial construction leaves the other references
 * null. writeToParcel and the Parcel constructor must keep the same field order. selected is local
 * state that does not survive parcelling.
 */
package com.drarovan.android.model.apiresponse.digidex;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Group implements Parcelable {
    /**
     * Android uses this to rebuild Group objects and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
    @SerializedName("_id")
    private String id;
    private String name;
    /**
     * Either "updatedAt" or "initiateTime" in the payload fills this timestamp.
     */
    @SerializedName(value = "updatedAt", alternate = "initiateTime")
    private long updatedAt;
    private List<ChatMember> members;
    private boolean isHidden;
    private boolean selected;
    private String from;

    /**
     * Gives every reference field a non-null default; selected stays false.
     */
    public Group() {
        id = "";
        name = "";
        updatedAt = 0;
        members = new ArrayList<>();
        isHidden = false;
        from = "";
    }

    /**
     * Must read in the same order writeToParcel writes: id, name, updatedAt, members, from,
     * isHidden. selected is not parcelled, so after unparcelling it is false.
     */
    protected Group(Parcel in) {
        id = in.readString();
        name = in.readString();
        updatedAt = in.readLong();
        // Rebuilds the member list with ChatMember's creator, matching writeTypedList on the write
        // side.
        members = in.createTypedArrayList(ChatMember.CREATOR);
        from = in.readString();
        isHidden = in.readByte() != 0;
    }

    /**
     * Copies field values from the thread; the member list is the thread's own reference, not a
     * copy.
     */
    public Group(ChatMessageThread chatMessageThread) {
        this.id = chatMessageThread.getId();
        this.name = chatMessageThread.getName();
        this.updatedAt = chatMessageThread.getUpdatedAt();
        this.members = chatMessageThread.getMembers();
        this.isHidden = chatMessageThread.isHidden();
        this.from = chatMessageThread.getFrom();
    }

    /**
     * Only id is set: name, members and from stay null, updatedAt 0, and both flags false.
     */
    public Group(String id) {
        this.id = id;
    }

    /**
     * Unlike the other constructors, this one marks the group selected from the start.
     */
    public Group(String name, String id) {
        this.name = name;
        this.id = id;
        this.selected = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public List<ChatMember> getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Takes an ArrayList specifically, though the field and getter use List.
     */
    public void setMembers(ArrayList<ChatMember> members) {
        this.members = members;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(updatedAt);
        dest.writeTypedList(members);
        dest.writeString(from);
        // The boolean is written as byte 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isHidden ? 1 : 0));
    }
}
