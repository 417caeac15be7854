package com.drarovan.android.model.apiresponse.cloud;

/**
 * One share entry of a cloud file. The app reads none of its fields.
 */
public class CloudSharedBean {

    /**
     * Gson skips unknown keys, so any share object maps to this empty class.
     */
    public CloudSharedBean() {
    }
}
