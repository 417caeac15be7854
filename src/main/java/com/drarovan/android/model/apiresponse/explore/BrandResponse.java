/*
 * Gson model where the "data" key is a JSON array of brands, read straight into a list. The
 * initializer gives an empty list when the key is absent.
 */
package com.drarovan.android.model.apiresponse.explore;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BrandResponse extends BaseResponse {

    @SerializedName("data")
    private List<Brands> listBands = new ArrayList<>();

    public List<Brands> getListBands() {
        return listBands;
    }
}
