/*
 * Holds a shared place as a street number, street, city, state, zip code, latitude and longitude,
 * filled by Gson from JSON or passed between components in a Parcel. The no-argument constructor
 * gives the strings an empty value and the numbers zero, so a location with missing keys can still
 * be read. writeToParcel and the Parcel constructor move the seven fields in one fixed order: four
 * strings, then an int, then two doubles.
 */
package com.drarovan.android.model.apiresponse.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A shared location: street address parts and coordinates.
 */
public class LocationData implements Parcelable {

    @SerializedName("streetNumber")
    private String streetNumber;

    @SerializedName("street")
    private String street;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("zip")
    private int zip;

    /**
     * Latitude and longitude both default to 0, so these fields alone cannot tell a location
     * without coordinates from one at 0,0.
     */
    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    public LocationData() {
        this.streetNumber = "";
        this.street = "";
        this.city = "";
        this.state = "";
        this.zip = 0;
        this.lat = 0;
        this.lng = 0;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getZip() {
        return zip;
    }

    public void setZip(int zip) {
        this.zip = zip;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    protected LocationData(Parcel in) {
        this.streetNumber = in.readString();
        this.street = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        // The int and the two doubles follow the four strings, exactly as they were written;
        // reading them in another order would scramble every field after the change.
        this.zip = in.readInt();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.streetNumber);
        dest.writeString(this.street);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeInt(this.zip);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    /**
     * Android uses this field to rebuild a LocationData from a Parcel or to create an array of
     * them.
     */
    public static final Parcelable.Creator<LocationData> CREATOR = new Parcelable.Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel source) {
            return new LocationData(source);
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };
}
