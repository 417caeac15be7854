/*
 * Parses an email-invite result whose data key holds a list of entries; each entry has a message,
 * a list of strings named connectionsData and a status flag.
 */
package com.drarovan.android.model.apiresponse.invite;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

import java.util.ArrayList;

public class InviteViaEmailResponse extends BaseResponse {

    private ArrayList<Data> data;

    public InviteViaEmailResponse() {
        this.data = new ArrayList<>();
    }

    public ArrayList<Data> getData() {
        return this.data;
    }

    public static class Data {
        private String message;

        private ArrayList<String> connectionsData;

        private Boolean status;

        /**
         * Keeps message, the list and status non-null when a key is missing, so isStatus returns
         * false rather than null in that case.
         */
        public Data() {
            this.message = "";
            this.connectionsData = new ArrayList<>();
            this.status = false;
        }

        public ArrayList<String> getConnectionsData() {
            return this.connectionsData;
        }

        public String getMessage() {
            return this.message;
        }

        public Boolean isStatus() {
            return this.status;
        }
    }
}
