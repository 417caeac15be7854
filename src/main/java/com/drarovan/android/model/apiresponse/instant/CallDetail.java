/*
 * Describes one call as Gson reads it from JSON and as it is passed between Android components in
 * a Parcel. The no-argument constructor gives every field a non-null empty value, so a call with
 * missing keys still has an id, type, status, member list and session object to read.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order, and
 * CREATOR is what Android uses to rebuild the object.
 */
package com.drarovan.android.model.apiresponse.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio or video call: its members, state and the OpenTok session to join.
 */
public class CallDetail implements Parcelable {

    @SerializedName("_id")
    private String callId;

    @SerializedName("type")
    private String callType;

    @SerializedName("status")
    private String status;

    @SerializedName("members")
    private List<ChatMember> members;

    /**
     * A nested "openTok" object; its own Parcelable code writes and reads it inside this object's
     * parcel.
     */
    @SerializedName("openTok")
    private OpenTokDetail openTokDetail;

    public CallDetail() {
        this.callId = "";
        this.callType = "";
        this.status = "";
        this.members = new ArrayList<>();
        this.openTokDetail = new OpenTokDetail();
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ChatMember> getMembers() {
        return members;
    }

    public void setMembers(List<ChatMember> members) {
        this.members = members;
    }

    public OpenTokDetail getOpenTokDetail() {
        return openTokDetail;
    }

    public void setOpenTokDetail(OpenTokDetail openTokDetail) {
        this.openTokDetail = openTokDetail;
    }

    protected CallDetail(Parcel in) {
        this.callId = in.readString();
        this.callType = in.readString();
        this.status = in.readString();
        // Reads the members that writeTypedList wrote; a list written as null comes back as null,
        // not as an empty list.
        this.members = in.createTypedArrayList(ChatMember.CREATOR);
        this.openTokDetail = in.readParcelable(OpenTokDetail.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.callId);
        dest.writeString(this.callType);
        dest.writeString(this.status);
        dest.writeTypedList(this.members);
        // Passes the flags on, so the nested session object is written under the same rules as
        // this one.
        dest.writeParcelable(this.openTokDetail, flags);
    }

    public static final Parcelable.Creator<CallDetail> CREATOR = new Parcelable.Creator<CallDetail>() {
        @Override
        public CallDetail createFromParcel(Parcel source) {
            return new CallDetail(source);
        }

        @Override
        public CallDetail[] newArray(int size) {
            return new CallDetail[size];
        }
    };
}
