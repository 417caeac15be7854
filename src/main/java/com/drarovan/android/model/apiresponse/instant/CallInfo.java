/*
 * Holds the call summary a chat message carries: who started the call, its type and status, and
 * its start and end times. Gson fills it from JSON, with empty strings and zeros where keys are
 * missing. writeToParcel and the Parcel constructor move the same five fields in the same order
 * between components.
 */
package com.drarovan.android.model.apiresponse.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The call a call message refers to.
 */
public class CallInfo implements Parcelable {

    @SerializedName("fromUserId")
    private String fromUserId;

    @SerializedName("callType")
    private String callType;

    @SerializedName("status")
    private String status;

    /**
     * Zero when the key is absent, the value the constructor sets; endTime behaves the same way.
     */
    @SerializedName("startTime")
    private long startTime;

    @SerializedName("endTime")
    private long endTime;

    public CallInfo() {
        this.fromUserId = "";
        this.callType = "";
        this.status = "";
        this.startTime = 0;
        this.endTime = 0;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    protected CallInfo(Parcel in) {
        this.fromUserId = in.readString();
        this.callType = in.readString();
        this.status = in.readString();
        // The two longs must be read after the three strings, in the order writeToParcel wrote
        // them; changing any step shifts every later value.
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fromUserId);
        dest.writeString(this.callType);
        dest.writeString(this.status);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    /**
     * Android looks up this static field by name to rebuild a CallInfo from a Parcel, for example
     * when one travels in an Intent.
     */
    public static final Parcelable.Creator<CallInfo> CREATOR = new Parcelable.Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel source) {
            return new CallInfo(source);
        }

        @Override
        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };
}
