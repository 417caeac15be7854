/*
 * Carries a connection id and a new status, serialized under _id and status. Setters let either
 * one change before the body is sent.
 */
package com.drarovan.android.model.apirequest.digidex;

import com.google.gson.annotations.Expose;

public class UpdateConnectionRequest {

    @Expose
    private String _id = "";

    @Expose
    private String status = "";

    /**
     * The arguments come as status then id, the reverse of the field order, so swapping them sends
     * the id as the status.
     */
    public UpdateConnectionRequest(String status, String id) {
        this.status = status;
        this._id = id;
    }

    public String getStatus() {
        return status;
    }

    public String get_id() {
        return _id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
