/*
 * Body carrying one comment text, which is set through setComment and is null until then.
 */
package com.drarovan.android.model.apirequest.social;

import com.google.gson.annotations.Expose;

public class NewCommentRequest {
    @Expose
    private String comment;

    public void setComment(String comment) {
        this.comment = comment;
    }
}
