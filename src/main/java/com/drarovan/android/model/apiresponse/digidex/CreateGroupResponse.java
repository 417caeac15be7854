package com.drarovan.android.model.apiresponse.digidex;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.a.a.c_2;

/**
 * Response for group creation. The group it returns is the instant-package Group, not the digidex
 * Group in this package.
 */
public class CreateGroupResponse extends BaseResponse {
    @c_2(a = "data")
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        @c_2(a = "group")
        private com.drarovan.android.model.apiresponse.instant.Group group = new com.drarovan.android.model.apiresponse.instant.Group();

        public com.drarovan.android.model.apiresponse.instant.Group getGroup() {
            return group;
        }
    }
}
