/*
 * One entry in a cloud item's share list, which the server fills with a "user" or a "group". The
 * other field stays null. CloudSharedUserResponse wraps each present side in a ConnectionGroup
 * through the constructor. The user helpers read cloudUser directly, so they apply only to user
 * entries.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.model.apiresponse.digidex.Group;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

public class CloudSharedContact {
    @SerializedName("user")
    private CloudUser cloudUser;

    @SerializedName("group")
    private Group group;

    /**
     * Set only through the constructor or setConnectionGroup, never from JSON.
     */
    private ConnectionGroup mConnectionGroup;

    public CloudSharedContact(ConnectionGroup connectionGroup) {
        this.mConnectionGroup = connectionGroup;
    }

    public CloudUser getCloudUser() {
        return cloudUser;
    }

    public ConnectionGroup getConnectionGroup() {
        return mConnectionGroup;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Throws if this entry has no user, as in a group-only entry.
     */
    public String getUserId() {
        return cloudUser.getUserId();
    }

    /**
     * Returns "" when the name object is missing. Otherwise it joins first and last with a space,
     * so "first" and "last" give "first last". A missing part appears as the text "null".
     */
    public String getUserName() {
        if (cloudUser.getUserName() == null) {
            return "";
        }
        return cloudUser.getUserName().getFirstName() + " " + cloudUser.getUserName().getLastName();
    }

    public void setConnectionGroup(ConnectionGroup mConnectionGroup) {
        this.mConnectionGroup = mConnectionGroup;
    }

    /**
     * Reads the field directly, so it throws if cloudUser or its image URL object is null.
     */
    public String userImageUrl() {
        return cloudUser.mainImageUrl.getUrl();
    }

    public static class CloudUser {

        /**
         * Id and image URL default to non-null values when the keys are missing, but the name has
         * no default.
         */
        @SerializedName("_id")
        private String userId = "";

        @SerializedName("mainImageURL")
        private ImageUrl mainImageUrl = new ImageUrl();

        public ImageUrl getMainImageUrl() {
            return mainImageUrl;
        }

        public String getUserId() {
            return userId;
        }

        public Name getUserName() {
            return userName;
        }

        @SerializedName("name")
        private Name userName;
    }
}
