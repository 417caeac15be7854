/*
 * Parses a list of suggested friends on top of BaseResponse; each entry has an id, an image, work
 * experience, contact details, a name and a request-sent flag. Constructors at both levels create
 * empty defaults, so a response with no data key or no suggestionList still gives an empty list
 * instead of null.
 */
package com.drarovan.android.model.apiresponse.invite;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetSuggestedFriendsResponse extends BaseResponse {

    private Data data;

    public GetSuggestedFriendsResponse() {
        this.data = new Data();
    }

    public Data getData() {
        return this.data;
    }

    public static class Data {

        @SerializedName("suggestionList")
        private ArrayList<SuggestedFriend> suggestedFriends;

        /**
         * A nested, static class. Building one directly needs no enclosing Data instance.
         */
        public static class SuggestedFriend {

            @SerializedName("_id")
            private String id;

            @SerializedName("mainImageURL")
            private ImageUrl mainImageUrl;

            /**
             * experience, contactInfo, name and isRequestSent also map by their own field names,
             * so renaming any of these fields changes which JSON key fills it.
             */
            private ArrayList<Experience> experience;

            private ContactInfo contactInfo;

            private Name name;

            private boolean isRequestSent;

            public SuggestedFriend() {
                this.id = "";
                this.mainImageUrl = new ImageUrl();
                this.experience = new ArrayList<>();
                this.contactInfo = new ContactInfo();
                this.isRequestSent = false;
                this.name = new Name();
            }

            public ContactInfo getContactInfo() {
                return this.contactInfo;
            }

            public ArrayList<Experience> getExperience() {
                return this.experience;
            }

            public String getId() {
                return this.id;
            }

            public ImageUrl getMainImageUrl() {
                return this.mainImageUrl;
            }

            public Name getName() {
                return this.name;
            }

            /**
             * Defaults to false; setRequestSent is the only setter, so this is the one field a
             * caller can change after parsing.
             */
            public boolean isRequestSent() {
                return this.isRequestSent;
            }

            public void setRequestSent(boolean isRequestSent) {
                this.isRequestSent = isRequestSent;
            }
        }

        public Data() {
            this.suggestedFriends = new ArrayList<>();
        }

        /**
         * Returns the live list, so callers can reorder or remove entries in place.
         */
        public ArrayList<SuggestedFriend> getSuggestedFriends() {
            return this.suggestedFriends;
        }
    }
}
