package com.drarovan.android.model.apirequest.notes;

import com.google.a.a.a_2;

/**
 * Notebook creation payload. Only the name is sent.
 */
public class CreateNotebookRequest {

    @a_2
    private String name;

    public void setName(String name) {
        this.name = name;
    }

}
