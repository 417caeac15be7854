/*
 * Response body for group creation, read as data.group; both levels default to non-null empty
 * objects when the keys are absent.
 */
package com.drarovan.android.model.apiresponse.digidex;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class CreateGroupResponse extends BaseResponse {
    @SerializedName("data")
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Fully qualified because an unqualified Group would resolve to this package's own Group
         * class.
         */
        @SerializedName("group")
        private com.drarovan.android.model.apiresponse.instant.Group group = new com.drarovan.android.model.apiresponse.instant.Group();

        public com.drarovan.android.model.apiresponse.instant.Group getGroup() {
            return group;
        }
    }
}
