/*
 * Pairs a reaction code with a list of user strings, which Gson maps from the JSON keys code and
 * users.
 */
package com.drarovan.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReactionCode {

    @SerializedName("code")
    private String code;
    @SerializedName("users")
    private List<String> users;

    /**
     * Sets only the code; users stays null until setUsers is called or Gson fills it.
     */
    public ReactionCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }
}
