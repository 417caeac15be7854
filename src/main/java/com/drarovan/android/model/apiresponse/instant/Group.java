/*
 * A chat group as parsed into GetGroupResponse, with the same id, timestamp, member, message and
 * reader fields as ChatMessageThread, plus a selected flag. The ChatMessageThread constructor
 * copies references, so the two objects share the member list, the latest message and the reader
 * list. Unlike ChatMessageThread, its parcel also carries name, selected and isHidden.
 */
package com.drarovan.android.model.apiresponse.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Group implements Parcelable {

    @SerializedName(value = "_id")
    private String id;
    private String name;
    /**
     * As in ChatMessageThread, Gson accepts "initiateTime" in place of "updatedAt".
     */
    @SerializedName(value = "updatedAt", alternate = {"initiateTime"})
    private long updatedAt;
    /**
     * Set to true only by the name-and-id constructor or setSelected; the thread-copy constructor
     * leaves it false.
     */
    private boolean selected;

    public ArrayList<String> getReadBy() {
        return readBy;
    }

    public void setReadBy(ArrayList<String> readBy) {
        this.readBy = readBy;
    }

    private List<ChatMember> members;
    private ChatMessage message;
    private String from;
    private ArrayList<String> readBy;


    private boolean isHidden;

    /**
     * Gson uses this constructor, so absent keys keep these empty values instead of null.
     */
    public Group() {
        this.id = "";
        this.name = "";
        this.updatedAt = 0;
        this.members = new ArrayList<>();
        this.message = new ChatMessage();
        this.readBy = new ArrayList<>();
        this.isHidden = false;
        this.from = "";
    }

    /**
     * Only id is set; name, members, message, readBy and from stay null, and updatedAt is 0.
     */
    public Group(String id) {
        this.id = id;
    }

    /**
     * Builds a group already marked selected that carries only a name and an id; everything else
     * stays null or 0.
     */
    public Group(String name, String id) {
        this.name = name;
        this.id = id;
        selected = true;
    }

    /**
     * members, message and readBy are shared with the thread, not copied. selected is not carried
     * over and starts false.
     */
    public Group(ChatMessageThread groupThread) {
        this.id = groupThread.getId();
        this.name = groupThread.getName();
        this.updatedAt = groupThread.getUpdatedAt();
        this.members = groupThread.getMembers();
        this.message = groupThread.getMessage();
        this.readBy = groupThread.getReadBy();
        this.isHidden = groupThread.isHidden();
        this.from = groupThread.getFrom();
    }

    public String getFrom() {
        return from;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setMembers(ArrayList<ChatMember> members) {
        this.members = members;
    }

    public List<ChatMember> getMembers() {
        return members;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel constructor reads in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(updatedAt);
        // A null members list writes -1, and the constructor's createTypedArrayList gives back
        // null.
        dest.writeTypedList(members);
        // The nested ChatMessage comes back without the fields its own parcel code skips.
        dest.writeParcelable(message, flags);
        dest.writeStringList(readBy);
        dest.writeString(from);
        dest.writeString(name);
        // Each boolean takes one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (isHidden ? 1 : 0));
    }

    /**
     * Mirrors writeToParcel with one read per write; adding a field to only one of the two shifts
     * every later value.
     */
    protected Group(Parcel in) {
        id = in.readString();
        updatedAt = in.readLong();
        members = in.createTypedArrayList(ChatMember.CREATOR);
        message = in.readParcelable(ChatMessage.class.getClassLoader());
        readBy = in.createStringArrayList();
        from = in.readString();
        name = in.readString();
        selected = in.readByte() != 0;
        isHidden = in.readByte() != 0;
    }

    /**
     * Android looks this field up by name when it unparcels a Group.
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
}
