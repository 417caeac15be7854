/*
 * Holds the phone numbers to invite, serialized as phoneNumbers. The list starts empty, and
 * setPhoneNumbers swaps in the caller's list by reference.
 */
package com.drarovan.android.model.apirequest.invite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InviteViaPhoneRequest {

    @Expose
    @SerializedName("phoneNumbers")
    private List<String> phoneNumbers = new ArrayList<>();

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}
