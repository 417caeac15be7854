/*
 * Sends a type plus a recipient array. The constructor builds a new list holding only the given
 * id, so recipient serializes as a one-element array.
 */
package com.drarovan.android.model.apirequest.digidex;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ShareConnectionRequest {

    @Expose
    private ArrayList<String> recipient = new ArrayList<>();

    @Expose
    private String type;

    public ShareConnectionRequest(String id, String type) {
        this.recipient = new ArrayList<>();
        this.recipient.add(id);
        this.type = type;
    }

}
