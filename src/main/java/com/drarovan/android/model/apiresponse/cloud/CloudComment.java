/*
 * Comment on a cloud item: id, text, update time and the commenting user. The "userId" key holds a
 * nested object with id, name and main image rather than a plain id. Accessors such as getUserId,
 * getUserName and userProfileImage read through that nested CloudUser. The defaults built in both
 * constructors keep the user, its name and its image objects non-null when their keys are missing.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

public class CloudComment {

    @SerializedName("_id")
    private String commentId;

    @SerializedName("comment")
    private String commentDetail;

    @SerializedName("userId")
    private CloudUser cloudUser;

    @SerializedName("updatedAt")
    private long updateTime;

    public CloudComment() {
        commentId = "";
        commentDetail = "";
        cloudUser = new CloudUser();
        updateTime = 0;
    }

    public CloudUser getCloudUser() {
        return cloudUser;
    }

    public String getCommentDetail() {
        return commentDetail;
    }

    public String getCommentId() {
        return commentId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return this.cloudUser.getId();
    }

    public String getUserName() {
        // Builds "First L", e.g. first "Ana" and last "Smith" give "Ana S"; an empty last name
        // gives just the first name.
        Name name = this.cloudUser.getName();
        // Guards against a reply that carries "name": null, which replaces the default Name built
        // in CloudUser.
        if (name == null) {
            return "";
        }
        String lastName = name.getLastName();
        return name.getFirstName() + (lastName == null || lastName.isEmpty() ? "" : " " + lastName.substring(0, 1));
    }

    public String userProfileImage() {
        // Returns whatever ImageUrl.getUrl yields for the user's "mainImageURL" object.
        return cloudUser.imageDetail.getUrl();
    }

    private static class CloudUser {

        @SerializedName("mainImageURL")
        private ImageUrl imageDetail;

        @SerializedName("name")
        private Name name;

        @SerializedName("_id")
        private String id;

        public CloudUser() {
            id = "";
            this.name = new Name();
            this.imageDetail = new ImageUrl();
        }

        public String getId() {
            return this.id;
        }

        public ImageUrl getImageDetail() {
            return this.imageDetail;
        }

        public Name getName() {
            return this.name;
        }
    }
}
