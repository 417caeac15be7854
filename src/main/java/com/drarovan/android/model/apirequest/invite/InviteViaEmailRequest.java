package com.drarovan.android.model.apirequest.invite;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Email invite payload. The Java field emailIds is written under the name inviteIds.
 */
public class InviteViaEmailRequest {

    @a_2
    @c_2(a = "inviteIds")
    private List<String> emailIds = new ArrayList<>();

    /**
     * Replaces the default empty list; passing null makes the list null.
     */
    public void setEmailIds(List<String> emailIds) {
        this.emailIds = emailIds;
    }
}
