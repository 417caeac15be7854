/*
 * Holds the email addresses to invite. The emailIds field is written to JSON as inviteIds and
 * stays an empty list until setEmailIds replaces it.
 */
package com.drarovan.android.model.apirequest.invite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InviteViaEmailRequest {

    @Expose
    @SerializedName("inviteIds")
    private List<String> emailIds = new ArrayList<>();

    public void setEmailIds(List<String> emailIds) {
        this.emailIds = emailIds;
    }
}
