/*
 * Body for creating a notebook: just a name, set through setName before serialization.
 */
package com.drarovan.android.model.apirequest.notes;

import com.google.gson.annotations.Expose;

public class CreateNotebookRequest {

    @Expose
    private String name;

    public void setName(String name) {
        this.name = name;
    }

}
