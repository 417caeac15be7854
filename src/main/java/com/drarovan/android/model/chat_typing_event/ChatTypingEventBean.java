/*
 * Holds one typing notification for a chat: the sending user and target connection ids, read by
 * Gson from the JSON keys "from" and "to", plus a group id that keeps its field name. It is
 * Parcelable so it can travel between Android components, with the protected constructor reading
 * fields in exactly the order writeToParcel writes them.
 */
package com.drarovan.android.model.chat_typing_event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatTypingEventBean implements Parcelable {
    /**
     * Parcelable unmarshalling finds this static CREATOR and rebuilds each instance through the
     * protected Parcel constructor.
     */
    public static final Creator<ChatTypingEventBean> CREATOR = new Creator<ChatTypingEventBean>() {
        @Override
        public ChatTypingEventBean createFromParcel(Parcel in) {
            return new ChatTypingEventBean(in);
        }

        @Override
        public ChatTypingEventBean[] newArray(int size) {
            return new ChatTypingEventBean[size];
        }
    };
    @SerializedName("from")
    private ChatUser chatUser;
    @SerializedName("to")
    private List<String> connectionIds;
    private String groupId;

    public ChatTypingEventBean() {
    }

    /**
     * Reads groupId, then connectionIds, then chatUser, mirroring writeToParcel; reordering either
     * side alone would read values into the wrong fields.
     */
    protected ChatTypingEventBean(Parcel in) {
        this.groupId = in.readString();
        this.connectionIds = in.createStringArrayList();
        this.chatUser = in.readParcelable(ChatUser.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public ChatUser getChatUser() {
        return this.chatUser;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setChatUser(ChatUser chatUser) {
        this.chatUser = chatUser;
    }

    public void setConnectionIds(List<String> list) {
        this.connectionIds = list;
    }

    public void setGroupId(String str) {
        this.groupId = str;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.groupId);
        parcel.writeStringList(this.connectionIds);
        // The nested ChatUser is written with the same flags and read back using ChatUser's class
        // loader.
        parcel.writeParcelable(this.chatUser, i);
    }
}
