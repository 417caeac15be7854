/*
 * Models a response whose data object holds an images object with three string lists, landscape,
 * color and custom, on top of the fields BaseResponse supplies.
 */
package com.drarovan.android.model.apiresponse.profile;

import com.drarovan.android.model.apiresponse.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GetBFImageResponse extends BaseResponse {

    /**
     * Nothing initializes data or images, so getData or getImages returns null when the JSON lacks
     * that object.
     */
    private GetBFImageResponse.Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private BFImages images;

        public BFImages getImages() {
            return images;
        }
    }

    public static class BFImages {
        List<String> landscape = new ArrayList<>();
        List<String> color = new ArrayList<>();
        List<String> custom = new ArrayList<>();

        public BFImages() {
            landscape = new ArrayList<>();
            color = new ArrayList<>();
            custom = new ArrayList<>();
        }

        public List<String> getColor() {
            return color;
        }

        public List<String> getCustom() {
            return custom;
        }

        /**
         * Each getter returns the live list, so changes made through it alter this object.
         */
        public List<String> getLandscape() {
            return landscape;
        }

    }

}
