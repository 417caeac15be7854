/*
 * Holds a contact's primary email and phone number plus lists of secondary ones. Only the primary
 * pair has @SerializedName keys; under Gson's default naming, the two lists are matched by their
 * field names.
 */
package com.drarovan.android.model.apiresponse.invite;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactInfo {
    @SerializedName("email")
    private String primaryEmail;

    @SerializedName("phoneNumber")
    private String primaryPhoneNumber;

    private ArrayList<String> secondaryEmails;
    private ArrayList<String> secondaryPhoneNumbers;

    /**
     * Gives empty strings and empty lists, so callers can read any field without a null check
     * unless a JSON null later replaces one.
     */
    public ContactInfo() {
        this.primaryEmail = "";
        this.primaryPhoneNumber = "";
        this.secondaryEmails = new ArrayList<>();
        this.secondaryPhoneNumbers = new ArrayList<>();
    }

    /**
     * Keeps the list arguments by reference, with no copy and no null check, so the caller's lists
     * are shared with this object.
     */
    public ContactInfo(String primaryEmail, String primaryPhoneNumber, ArrayList<String> secondaryEmails, ArrayList<String> secondaryPhoneNumbers) {
        this.primaryEmail = primaryEmail;
        this.primaryPhoneNumber = primaryPhoneNumber;
        this.secondaryEmails = secondaryEmails;
        this.secondaryPhoneNumbers = secondaryPhoneNumbers;
    }

    public String getPrimaryEmail() {
        return this.primaryEmail;
    }

    public String getPrimaryPhoneNumber() {
        return this.primaryPhoneNumber;
    }

    /**
     * Returns the live list, so adding to it changes this object.
     */
    public ArrayList<String> getSecondaryEmails() {
        return this.secondaryEmails;
    }

    public ArrayList<String> getSecondaryPhoneNumbers() {
        return this.secondaryPhoneNumbers;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public void setPrimaryPhoneNumber(String primaryPhoneNumber) {
        this.primaryPhoneNumber = primaryPhoneNumber;
    }

    public void setSecondaryEmails(ArrayList<String> secondaryEmails) {
        this.secondaryEmails = secondaryEmails;
    }

    public void setSecondaryPhoneNumbers(ArrayList<String> secondaryPhoneNumbers) {
        this.secondaryPhoneNumbers = secondaryPhoneNumbers;
    }
}
