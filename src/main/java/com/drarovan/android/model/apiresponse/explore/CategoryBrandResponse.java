/*
 * Maps a JSON answer whose "data" object holds a "categories" array, each entry with its own
 * "brands" array, so callers go through getData().getCategories() and then each entry's
 * getBrandList().
 */
package com.drarovan.android.model.apiresponse.explore;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The brands of several categories, grouped by category.
 */
public class CategoryBrandResponse extends BaseResponse {

    /**
     * Starts as an empty Data, so getData() is not null when the JSON has no data key; the lists
     * inside stay null until Gson fills them.
     */
    @SerializedName("data")
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("categories")
        private List<CategoryBrand> categories;

        public List<CategoryBrand> getCategories() {
            return categories;
        }
    }

    public static class CategoryBrand {
        @SerializedName("brands")
        private List<Brands> brandList;

        public List<Brands> getBrandList() {
            return brandList;
        }
    }
}
