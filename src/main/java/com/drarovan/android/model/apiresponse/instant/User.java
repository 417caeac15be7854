/*
 * Models a user object nested in chat data, mapping the server's _id key to id along with an
 * image, a name and an address; unlike Sender it is not Parcelable.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.profile.Name;

import com.drarovan.android.model.Address;
import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("_id")
    private String id;

    @SerializedName("mainImageURL")
    private MainImageURL mainImageURL;

    @SerializedName("name")
    private Name name;

    @SerializedName("address")
    private Address address;

    /**
     * Starts every field non-null, so a JSON response that lacks these keys still yields empty
     * values; an explicit JSON null would still overwrite them.
     */
    public User() {
        this.id = "";
        this.mainImageURL = new MainImageURL();
        this.name = new Name();
        this.address = new Address();
    }

    public Address getAddress() {
        return this.address;
    }

    public String getId() {
        return this.id;
    }

    public MainImageURL getMainImageURL() {
        return this.mainImageURL;
    }

    public Name getName() {
        return this.name;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMainImageURL(MainImageURL mainImageURL) {
        this.mainImageURL = mainImageURL;
    }

    public void setName(Name name) {
        this.name = name;
    }
}
