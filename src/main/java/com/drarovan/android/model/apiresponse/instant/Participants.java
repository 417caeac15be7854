/*
 * Describes one chat participant as Gson parses it: a nested user object under the JSON key
 * userId, plus owner and online flags, all defaulting to non-null values.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.google.gson.annotations.SerializedName;

public class Participants {
    @SerializedName("userId")
    private User user;

    @SerializedName("owner")
    private Boolean owner;

    @SerializedName("isOnline")
    private Boolean isOnline;

    public Participants() {
        this.user = new User();
        this.owner = false;
        this.isOnline = false;
    }

    public Boolean getOwner() {
        return this.owner;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * Returns the boxed flag, which is null only if the JSON gave an explicit null; unboxing it in
     * that case throws.
     */
    public Boolean isOnline() {
        return this.isOnline;
    }

    public void setOnline(Boolean online) {
        this.isOnline = online;
    }

    public void setOwner(Boolean owner) {
        this.owner = owner;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
