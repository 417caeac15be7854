package com.drarovan.android.model.apiresponse.notes;

/**
 * One share entry of a note. The app reads none of its fields.
 */
public class SharedBean {

    /**
     * Any share object in the reply maps here, since Gson skips unknown keys.
     */
    public SharedBean() {
    }
}
