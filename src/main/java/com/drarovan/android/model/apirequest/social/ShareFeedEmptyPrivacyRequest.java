/*
 * Share body that carries only the post text and has no privacy field at all.
 */
package com.drarovan.android.model.apirequest.social;

import com.google.gson.annotations.Expose;

public class ShareFeedEmptyPrivacyRequest {
    @Expose
    private String content;

    public ShareFeedEmptyPrivacyRequest(String content) {
        this.content = content;
    }
}
