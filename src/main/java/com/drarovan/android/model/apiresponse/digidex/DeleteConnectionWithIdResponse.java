/*
 * Response wrapper whose data object holds one msg string. Both default to non-null values, and
 * with no annotations they map by field name.
 */
package com.drarovan.android.model.apiresponse.digidex;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

public class DeleteConnectionWithIdResponse extends BaseResponse{

    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data{
        private String msg = "";

        public String getMsg() {
            return msg;
        }
    }

}
