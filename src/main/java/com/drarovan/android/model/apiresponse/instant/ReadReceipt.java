/*
 * Records the chat members tied to a receipt for one group, filled by Gson from groupId and
 * members and passed between components as a Parcel. The group id is written first and the member
 * list second, and the Parcel constructor must read them in that same order.
 */
package com.drarovan.android.model.apiresponse.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReadReceipt implements Parcelable {
    public static final Creator<ReadReceipt> CREATOR = new Creator<ReadReceipt>() {
        @Override
        public ReadReceipt createFromParcel(Parcel in) {
            return new ReadReceipt(in);
        }

        @Override
        public ReadReceipt[] newArray(int size) {
            return new ReadReceipt[size];
        }
    };
    @SerializedName("groupId")
    private String groupId;
    @SerializedName("members")
    private List<ChatMember> members;

    public ReadReceipt() {
        this.groupId = "";
        this.members = new ArrayList<>();
    }

    protected ReadReceipt(Parcel in) {
        this.groupId = in.readString();
        // Uses ChatMember's CREATOR to rebuild each element; a list that was written as null comes
        // back as null rather than empty.
        this.members = in.createTypedArrayList(ChatMember.CREATOR);
    }

    public String getGroupId() {
        return this.groupId;
    }

    public List<ChatMember> getMembers() {
        return this.members;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    public void setMembers(List<ChatMember> members) {
        this.members = members;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeTypedList(this.members);
    }
}
