/*
 * Maps an answer whose "data" object holds a "countries" array.
 */
package com.drarovan.android.model.apiresponse.profile;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetCountriesListResponse extends BaseResponse {
    /**
     * Has no initializer, so getData() is null when the key is missing; the list inside defaults
     * to empty.
     */
    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public static class Data {
        @SerializedName("countries")
        private List<Country> mCountriesList = new ArrayList<>();

        public List<Country> getCountriesList() {
            return mCountriesList;
        }
    }
}
