/*
 * Response listing who liked something. data holds a Data whose likes list comes from the JSON key
 * feeds. Each Like carries an id, a main image, a name and a list of Experience entries, all
 * defaulting to empty values.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetLikesListResponse extends BaseResponse {
    public Data getData() {
        return data;
    }

    /**
     * Starts as an empty Data so getData().getLikes() yields an empty list instead of null when
     * data is missing.
     */
    private Data data = new Data();

    public static class Data {
        public ArrayList<Like> getLikes() {
            return likes;
        }

        @SerializedName("feeds")
        private ArrayList<Like> likes=new ArrayList<>();

        public class Like {

            @SerializedName("_id")
            private String _id="";

            @SerializedName("mainImageURL")
            private ImageUrl mainImageUrl=new ImageUrl();
            private Name name=new Name();
            private ArrayList<Experience> experience = new ArrayList<>();

            public ArrayList<Experience> getExperience() {
                return experience;
            }

            public ImageUrl getMainImageUrl() {
                return mainImageUrl;
            }

            public Name getName() {
                return name;
            }

            public String get_id() {
                return _id;
            }

            /**
             * The only setter on Like; its other fields are filled by parsing alone.
             */
            public void set_id(String id) {
                this._id = id;
            }
        }


    }
}
