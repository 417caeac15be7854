/*
 * Represents one person in a chat group or call, filled by Gson from JSON, built from a connection
 * entry, or rebuilt from a Parcel. The no-argument constructor sets every field to a non-null
 * empty or zero value. The connection constructor copies the id, name, image URL, experience and
 * online state, and leaves owner, lastRead and unreadCount at Java's defaults of false and zero.
 * writeToParcel and the Parcel constructor handle the eight fields in one fixed order, with the
 * two booleans stored as single bytes.
 */
package com.drarovan.android.model.apiresponse.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A member of a chat group or call, with the read state of the group.
 */
public class ChatMember implements Parcelable {

    @SerializedName("userId")
    private String userId;

    @SerializedName("name")
    private Name name;

    @SerializedName("mainImageURL")
    private MainImageURL mainImageUrl;

    @SerializedName("experience")
    private ArrayList<Experience> experience;

    @SerializedName("isOnline")
    private boolean online;

    @SerializedName("isOwner")
    private boolean owner;

    @SerializedName("lastRead")
    private long lastRead;

    @SerializedName("unreadCount")
    private int unreadCount;

    public ChatMember() {
        this.userId = "";
        this.name = new Name();
        this.mainImageUrl = new MainImageURL();
        this.experience = new ArrayList<>();
        this.online = false;
        this.owner = false;
        this.lastRead = 0;
        this.unreadCount = 0;
    }

    /**
     * A member made from a connection, as sent to the call screens.
     */
    public ChatMember(GetConnectionListResponse.MyConnection connection) {
        this.userId = connection.getUserId();
        this.name = connection.getName();
        // Creates a new MainImageURL that holds only the connection's URL, so this member owns its
        // own image object; getMainImageURL() must not return null here.
        this.mainImageUrl = new MainImageURL();
        this.mainImageUrl.setUrl(connection.getMainImageURL().getUrl());
        // Copies the experience entries into a new list; a null list from the connection would
        // throw a NullPointerException.
        this.experience = new ArrayList<>(connection.getExperience());
        this.online = connection.isOnline();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public MainImageURL getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(MainImageURL mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public ArrayList<Experience> getExperience() {
        return experience;
    }

    public void setExperience(ArrayList<Experience> experience) {
        this.experience = experience;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Neither owner nor unreadCount has a setter; both come only from JSON or a Parcel, or they
     * keep their defaults.
     */
    public boolean isOwner() {
        return owner;
    }

    public long getLastRead() {
        return lastRead;
    }

    public void setLastRead(long lastRead) {
        this.lastRead = lastRead;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    protected ChatMember(Parcel in) {
        this.userId = in.readString();
        this.name = in.readParcelable(Name.class.getClassLoader());
        this.mainImageUrl = in.readParcelable(MainImageURL.class.getClassLoader());
        // Rebuilds each entry with Experience.CREATOR, matching the writeTypedList call on the
        // write side.
        this.experience = in.createTypedArrayList(Experience.CREATOR);
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes for each
        // boolean.
        this.online = in.readByte() != 0;
        this.owner = in.readByte() != 0;
        this.lastRead = in.readLong();
        this.unreadCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeParcelable(this.name, flags);
        dest.writeParcelable(this.mainImageUrl, flags);
        dest.writeTypedList(this.experience);
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
        dest.writeByte(this.owner ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastRead);
        dest.writeInt(this.unreadCount);
    }

    /**
     * Android finds this field when a member list is read with createTypedArrayList, as CallDetail
     * does.
     */
    public static final Parcelable.Creator<ChatMember> CREATOR = new Parcelable.Creator<ChatMember>() {
        @Override
        public ChatMember createFromParcel(Parcel source) {
            return new ChatMember(source);
        }

        @Override
        public ChatMember[] newArray(int size) {
            return new ChatMember[size];
        }
    };
}
