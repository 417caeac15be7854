/*
 * Holds a first and last name, filled by Gson, passed in a Parcel or set through setters, and
 * joins the two for display in getUserFullName.
 */
package com.drarovan.android.model.apiresponse.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A person's first and last name. Both default to empty strings.
 */
public class Name implements Parcelable {

    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;

    public Name() {
        this.firstName = "";
        this.lastName = "";
    }

    protected Name(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * First and last name joined by a space.
     */
    public String getUserFullName() {
        // Treats a null part as empty and trims the result, so ("Jo", "") gives "Jo", ("", "Lee")
        // gives "Lee", and two empty parts give an empty string.
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the first name before the last name; the Parcel constructor reads them back in
        // that same order.
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
    }

    public static final Parcelable.Creator<Name> CREATOR = new Parcelable.Creator<Name>() {
        @Override
        public Name createFromParcel(Parcel source) {
            return new Name(source);
        }

        @Override
        public Name[] newArray(int size) {
            return new Name[size];
        }
    };
}
