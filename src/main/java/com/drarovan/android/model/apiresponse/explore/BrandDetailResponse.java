/*
 * Both the data field and its class are private, so callers reach the brand, feeds and average
 * only through the three getters. When the data block is missing, these return a null brand, a
 * null feed list and 0. There are no field defaults, so a data block that is present can still
 * yield a null brand or null feeds.
 */
package com.drarovan.android.model.apiresponse.explore;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A brand's detail: the brand, its recent feeds and its average number of feeds per day.
 */
public class BrandDetailResponse extends BaseResponse {

    @SerializedName("data")
    private Data data;

    public Brands getBrand() {
        return data == null ? null : data.brand;
    }

    public ArrayList<Feed> getFeeds() {
        return data == null ? null : data.feeds;
    }

    public double getAvgFeedsPerDay() {
        return data == null ? 0 : data.avgFeedsPerDay;
    }

    /**
     * Private static: only this class reads it, and Gson fills it by reflection.
     */
    private static class Data {
        @SerializedName("brand")
        private Brands brand;

        @SerializedName("feeds")
        private ArrayList<Feed> feeds;

        @SerializedName("avgFeedsPerDay")
        private double avgFeedsPerDay;
    }
}
