/*
 * Describes one chat participant whose identity is its _id alone: equals and hashCode look only at
 * _id, so two instances with different names or images but the same id are equal and collapse in
 * hash-based collections. Parcelling carries _id, name and mainImageURL in a fixed order shared by
 * writeToParcel and the Parcel constructor. elapsedTime is never written to the parcel.
 */
package com.drarovan.android.model.chat_typing_event;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.profile.Name;

public class ChatUser implements Parcelable {
    public static final Creator<ChatUser> CREATOR = new Creator<ChatUser>() {
        public ChatUser createFromParcel(Parcel parcel) {
            return new ChatUser(parcel);
        }

        public ChatUser[] newArray(int i) {
            return new ChatUser[i];
        }
    };
    /**
     * Not part of the parcel, so a copy rebuilt from a Parcel always has elapsedTime 0.
     */
    private long elapsedTime;
    private ImageUrl mainImageURL;
    private Name name;
    private String _id;

    public ChatUser() {
    }

    /**
     * Order must match writeToParcel: _id, then name, then mainImageURL.
     */
    protected ChatUser(Parcel parcel) {
        this._id = parcel.readString();
        this.name = parcel.readParcelable(Name.class.getClassLoader());
        this.mainImageURL = parcel.readParcelable(ImageUrl.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * _id must be set before this is called: a null _id on this object throws
     * NullPointerException, while a null _id on the other object just gives false.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatUser)) {
            return false;
        }
        return this._id.equals(((ChatUser) obj)._id);
    }

    public long getElapsedTime() {
        return this.elapsedTime;
    }

    public ImageUrl getMainImageURL() {
        return this.mainImageURL;
    }

    public Name getName() {
        return this.name;
    }

    public String get_id() {
        return this._id;
    }

    /**
     * Consistent with equals because both use only _id; it also throws NullPointerException when
     * _id is null.
     */
    public int hashCode() {
        return this._id.hashCode();
    }

    public void setElapsedTime(long j) {
        this.elapsedTime = j;
    }

    public void setMainImageURL(ImageUrl imageUrl) {
        this.mainImageURL = imageUrl;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public void set_id(String str) {
        this._id = str;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this._id);
        parcel.writeParcelable(this.name, i);
        parcel.writeParcelable(this.mainImageURL, i);
    }
}
