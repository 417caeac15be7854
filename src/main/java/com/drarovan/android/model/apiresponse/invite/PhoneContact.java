/*
 * Holds one address-book contact built through the constructor, with a position that a caller sets
 * separately and reads back.
 */
package com.drarovan.android.model.apiresponse.invite;

import com.google.gson.annotations.SerializedName;

/**
 * A contact read from the phone's address book; email holds the number or address to invite.
 */
public class PhoneContact {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    /**
     * The constructor does not set it, so it is 0 until setPosition is called; it has no
     * SerializedName, but it is not transient either.
     */
    private int position;

    public PhoneContact(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
