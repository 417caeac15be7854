package com.drarovan.android.model.apiresponse.notes;

/**
 * The data of a share-notes answer. The app reads none of its fields.
 */
public class MessageBean {

    /**
     * Gson skips unknown keys, so any answer data maps to this empty object.
     */
    public MessageBean() {
    }
}
