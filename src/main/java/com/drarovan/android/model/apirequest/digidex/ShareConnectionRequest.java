package com.drarovan.android.model.apirequest.digidex;

import com.google.a.a.a_2;

import java.util.ArrayList;

/**
 * Share payload that always names exactly one recipient.
 */
public class ShareConnectionRequest {

    @a_2
    private ArrayList<String> recipient = new ArrayList<>();

    @a_2
    private String type;

    public ShareConnectionRequest(String id, String type) {
        // Replaces the initialised list so the request holds only the id passed here.
        this.recipient = new ArrayList<>();
        this.recipient.add(id);
        this.type = type;
    }

}
