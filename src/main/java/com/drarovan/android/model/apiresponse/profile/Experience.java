/*
 * Holds one work-experience entry: firm, position and a from/to date pair as strings, plus a
 * delete-mode flag. Gson reads it from JSON, and it moves between Android components as a
 * Parcelable. The Parcel constructor reads the four strings in the order writeToParcel writes
 * them.
 */
package com.drarovan.android.model.apiresponse.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Experience implements Parcelable {
    /**
     * When reading, Gson accepts either companyName or firmName and writes companyName. The
     * jobTitle and position keys below work the same way.
     */
    @SerializedName(value = "companyName", alternate = "firmName")
    private String firmName;
    @SerializedName(value = "jobTitle", alternate = "position")
    private String position;
    private String fromDate;
    private String toDate;
    /**
     * Kept out of the Parcel, so a copy rebuilt by CREATOR always has this set to false.
     */
    private boolean isDeleteMode;

    /**
     * Gives the four strings empty defaults; isDeleteMode keeps the primitive default false.
     */
    public Experience() {
        firmName = "";
        position = "";
        fromDate = "";
        toDate = "";
    }

    protected Experience(Parcel in) {
        firmName = in.readString();
        position = in.readString();
        fromDate = in.readString();
        toDate = in.readString();
    }

    public static final Creator<Experience> CREATOR = new Creator<Experience>() {
        @Override
        public Experience createFromParcel(Parcel in) {
            return new Experience(in);
        }

        @Override
        public Experience[] newArray(int size) {
            return new Experience[size];
        }
    };

    public String getFirmName() {
        return firmName;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getPosition() {
        return position;
    }

    public String getToDate() {
        return toDate;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes firmName, position, fromDate, toDate; the Parcel constructor must read them in this
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firmName);
        dest.writeString(position);
        dest.writeString(fromDate);
        dest.writeString(toDate);
    }
}
