/*
 * Describes a country by name, zone and abbreviation, filled from JSON by Gson or built directly,
 * and passed between Android components as a Parcelable. Each of the three constructors sets all
 * three fields. The Parcel one must read them in the same order writeToParcel writes them:
 * country, zone, abbreviation.
 */
package com.drarovan.android.model.apiresponse.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Country implements Parcelable{
    @SerializedName("country")
    private String mCountry;
    @SerializedName("zone")
    private String mZone;
    @SerializedName("abbreviation")
    private String mAbbreviation;

    /**
     * Empty-string defaults keep the getters from returning null when the object is created
     * without data or the JSON omits a key.
     */
    public Country(){
        mCountry ="";
        mZone ="";
        mAbbreviation ="";
    }

    protected Country(Parcel in) {
        mCountry = in.readString();
        mZone = in.readString();
        mAbbreviation = in.readString();
    }

    public Country(String name,String zone,String abbr){
        mCountry =name;
        mZone =zone;
        mAbbreviation =abbr;
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getZone() {
        return mZone;
    }

    public void setAbbreviation(String abbreviation) {
        mAbbreviation = abbreviation;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setZone(String zone) {
        mZone = zone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changing this order or adding a field needs the same change in the Parcel constructor, or
     * values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCountry);
        dest.writeString(mZone);
        dest.writeString(mAbbreviation);
    }
}
