/*
 * Request body that Gson serializes under the keys oldPassword and newPassword. Both values are
 * fixed in the constructor, and the class has no getters.
 */
package com.drarovan.android.model.apirequest.settings;

import com.google.gson.annotations.SerializedName;

/**
 * The current password and the new one.
 */
public class ChangePasswordRequest {

    @SerializedName("oldPassword")
    private String oldPassword;

    @SerializedName("newPassword")
    private String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
