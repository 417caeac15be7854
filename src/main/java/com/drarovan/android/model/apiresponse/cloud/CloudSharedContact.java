package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.model.apiresponse.digidex.Group;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.a.a.c_2;

/**
 * A share target that carries either a user or a group from JSON, or a locally built
 * ConnectionGroup.
 */
public class CloudSharedContact {
    @c_2(a = "user")
    private CloudUser cloudUser;

    @c_2(a = "group")
    private Group group;

    private ConnectionGroup mConnectionGroup;

    /**
     * Local-only constructor; cloudUser and group stay null, so the user getters below throw for
     * these instances.
     */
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
     * Throws when there is no "user", for example when the entry is a group share.
     */
    public String getUserId() {
        return cloudUser.getUserId();
    }

    /**
     * Empty when there is no name. A missing first or last name appears as "null" in the result.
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
     * Throws if "mainImageURL" was sent as null.
     */
    public String userImageUrl() {
        return cloudUser.mainImageUrl.getUrl();
    }

    public static class CloudUser {

        @c_2(a = "_id")
        private String userId = "";

        @c_2(a = "mainImageURL")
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

        @c_2(a = "name")
        private Name userName;
    }
}
