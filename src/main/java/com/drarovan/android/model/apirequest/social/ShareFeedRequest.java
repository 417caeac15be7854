/*
 * Share body that pairs the post text with a GroupList under "privacy". Both are fixed at
 * construction and marked @Expose.
 */
package com.drarovan.android.model.apirequest.social;

import com.drarovan.android.model.GroupList;
import com.google.gson.annotations.Expose;

public class ShareFeedRequest {
    @Expose
    private String content;

    @Expose
    private GroupList privacy;

    public ShareFeedRequest(String content, GroupList privacy) {
        this.content = content;
        this.privacy = privacy;
    }
}
