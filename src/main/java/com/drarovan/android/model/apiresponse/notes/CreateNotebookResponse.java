/*
 * Holds the reply to creating a notebook on top of BaseResponse, with a data object carrying the
 * new notebook's id and name.
 */
package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class CreateNotebookResponse extends BaseResponse {
    private Data data;

    public CreateNotebookResponse() {
        data = new Data();
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("_id")
        private String id;
        @SerializedName("name")
        private String name;
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Only name gets a default, so id stays null when the reply omits _id.
         */
        public Data() {
            this.name = "";
        }
    }
}
