/*
 * Describes who performed a notification's action: an id, a Name object and a MainImageURL object.
 * Gson reads it from JSON, and it can be passed between Android components as a Parcelable, with
 * the parcel constructor reading the fields back in the order writeToParcel wrote them.
 */
package com.drarovan.android.model.apiresponse.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarovan.android.model.apiresponse.instant.MainImageURL;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

public class ActionBy implements Parcelable {

    public static final Creator<ActionBy> CREATOR = new Creator<ActionBy>() {
        @Override
        public ActionBy createFromParcel(Parcel in) {
            return new ActionBy(in);
        }

        @Override
        public ActionBy[] newArray(int size) {
            return new ActionBy[size];
        }
    };
    @SerializedName("mainImageURL")
    private MainImageURL mainImageURL;
    @SerializedName("_id")
    private String _id;
    @SerializedName("name")
    private Name name;

    /**
     * Defaults keep the id empty and the nested objects non-null when the JSON omits them.
     */
    public ActionBy() {
        this._id = "";
        this.mainImageURL = new MainImageURL();
        this.name = new Name();
    }


    /**
     * Must read _id, then mainImageURL, then name, matching writeToParcel; reordering either side
     * makes values land in the wrong fields. The class loaders let the nested Parcelables be
     * recreated.
     */
    protected ActionBy(Parcel in) {
        this._id = in.readString();
        this.mainImageURL = in.readParcelable(MainImageURL.class.getClassLoader());
        this.name = in.readParcelable(Name.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeParcelable(this.mainImageURL, flags);
        dest.writeParcelable(this.name, flags);
    }

    public MainImageURL getMainImageURL() {
        return mainImageURL;
    }

    public void setMainImageURL(MainImageURL mainImageURL) {
        this.mainImageURL = mainImageURL;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }
}
