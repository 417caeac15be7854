/*
 * Reply to deleting a conversation: BaseResponse plus a "data" object with three integer counters
 * read from "ok", "nModified" and "n". The outer constructor and Data's constructor both set
 * defaults, so a reply without "data" still yields a Data whose counters are all 0. Because the
 * fields are boxed Integers, they can still end up null when the JSON holds an explicit null.
 */
package com.drarovan.android.model.apiresponse.instant;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class DeleteConversationResponse extends BaseResponse {

    @SerializedName("data")
    private Data data;

    public DeleteConversationResponse() {
        this.data = new Data();
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("ok")
        private Integer ok;

        @SerializedName("nModified")
        private Integer nModified;

        @SerializedName("n")
        private Integer n;

        /**
         * Counters start at 0, so unboxing a getter's result does not throw when its key was
         * absent.
         */
        public Data() {
            ok = 0;
            nModified = 0;
            n = 0;
        }

        public Integer getOk() {
            return ok;
        }

        public void setOk(Integer ok) {
            this.ok = ok;
        }

        public Integer getNModified() {
            return nModified;
        }

        public void setNModified(Integer nModified) {
            this.nModified = nModified;
        }

        public Integer getN() {
            return n;
        }

        public void setN(Integer n) {
            this.n = n;
        }

    }

}
