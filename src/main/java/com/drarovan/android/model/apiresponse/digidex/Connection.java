/*
 * Gson-mapped model of one connection record, where each annotated field is bound to a JSON key.
 * Every field starts non-null (empty string, empty list or a fresh nested object), so a key
 * missing from the payload leaves that default instead of null. Setters replace values wholesale
 * and accept whatever they are given, including null, which overrides the default. isOnline
 * carries no annotation and is meant to be set through setOnline.
 */
package com.drarovan.android.model.apiresponse.digidex;

import com.drarovan.android.model.apiresponse.instant.MainImageURL;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Connection {
    @SerializedName("experience")
    private List<Experience> experience = new ArrayList<>();
    /**
     * The JSON key "_id" lands in the capitalised field Id, which getId and setId read and write.
     */
    @SerializedName("_id")
    private String Id = "";
    @SerializedName("userEmail")
    private String userEmail = "";
    @SerializedName("connectionEmail")
    private String connectionEmail = "";
    @SerializedName("status")
    private String status = "";
    @SerializedName("userId")
    private String userId = "";
    @SerializedName("mainImageURL")
    private MainImageURL mainImageURL = new MainImageURL();
    @SerializedName("name")
    private Name name = new Name();

    private boolean isOnline = false;


    public String getConnectionEmail() {
        return connectionEmail;
    }

    public List<Experience> getExperience() {
        return experience;
    }

    public String getId() {
        return Id;
    }

    public MainImageURL getMainImageURL() {
        return mainImageURL;
    }

    public Name getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setConnectionEmail(String connectionEmail) {
        this.connectionEmail = connectionEmail;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getExperience.
     */
    public void setExperience(List<Experience> experience) {
        this.experience = experience;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setMainImageURL(MainImageURL mainImageURL) {
        this.mainImageURL = mainImageURL;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
