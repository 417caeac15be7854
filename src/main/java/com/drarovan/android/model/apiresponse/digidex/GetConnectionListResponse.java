/*
 * Gson model for a connection-list response, with two lists of MyConnection entries under data.
 * Each list defaults to empty when its key is absent. Each MyConnection holds JSON-bound fields
 * plus fields that carry list state (selected, isOnline, role). It also uses this file's own
 * MainImageURL type rather than the imported one. MyConnection can compare equal to a
 * CheckboxState by user id.
 */
package com.drarovan.android.model.apiresponse.digidex;

import com.drarovan.android.model.Address;
import com.drarovan.android.model.CheckboxState;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetConnectionListResponse extends BaseResponse {

    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * A payload that sends "publicConnections" instead of "myConnections" fills this same
         * list, so both request kinds read through getMyConnections.
         */
        @SerializedName(value = "myConnections", alternate = "publicConnections")
        private List<MyConnection> myConnections = new ArrayList<>();

        @SerializedName("pendingConnections")
        private List<MyConnection> pendingConnections = new ArrayList<>();

        public List<MyConnection> getMyConnections() {
            return myConnections;
        }

        public List<MyConnection> getPendingConnections() {
            return pendingConnections;
        }

        public void setMyConnections(List<MyConnection> myConnections) {
            this.myConnections = myConnections;
        }

        public void setPendingConnections(List<MyConnection> pendingConnections) {
            this.pendingConnections = pendingConnections;
        }
    }

    /**
     * One connection entry; an absent key leaves the non-null default for that field.
     */
    public static class MyConnection {
        /**
         * Not mapped from JSON; holds selection state, false until setSelected is called.
         */
        private boolean selected = false;

        @SerializedName("_id")
        private String Id = "";
        @SerializedName("userEmail")
        private String userEmail = "";
        @SerializedName("connectionEmail")
        private String connectionEmail = "";
        /**
         * -1 remains when the payload has no createdOn, which marks the value as absent.
         */
        @SerializedName("createdOn")
        private long createdOn = -1;
        @SerializedName("status")
        private String status = "";
        @SerializedName("userId")
        private String userId = "";
        /**
         * Refers to the nested MainImageURL below, which only has a url.
         */
        @SerializedName("mainImageURL")
        private MainImageURL mainImageURL = new MainImageURL();
        @SerializedName("created")
        private String created = "";
        @SerializedName("name")
        private Name name = new Name();
        @SerializedName("experience")
        private List<Experience> experience = new ArrayList<>();
        /**
         * isOnline and role have no annotation; role has no setter and stays "" unless the payload
         * fills it by field name.
         */
        private boolean isOnline = false;
        private String role = "";

        /**
         * Returns the address mapped below, an empty Address when the key is absent.
         */
        public Address getAddress() {
            return address;
        }

        @SerializedName("address")
        private Address address = new Address();

        /**
         * A CheckboxState whose id matches userId, ignoring case (for example "AB12" against
         * "ab12"), counts as equal. Everything else falls back to Object identity. A null checkbox
         * id gives false from equalsIgnoreCase and also reaches the identity check.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CheckboxState) {
                CheckboxState checkboxState = (CheckboxState) obj;
                if (userId.equalsIgnoreCase(checkboxState.getId())) {
                    return true;
                }
            }
            return super.equals(obj);
        }

        public String getConnectionEmail() {
            return connectionEmail;
        }

        public String getCreated() {
            return created;
        }

        public long getCreatedOn() {
            return createdOn;
        }

        public List<Experience> getExperience() {
            return experience;
        }

        /**
         * Delegates to the Name object, which defaults to a fresh Name, so no null check is done
         * here.
         */
        public String getFullUserName() {
            return getName().getUserFullName();
        }

        public String getId() {
            return Id;
        }

        public MainImageURL getMainImageURL() {
            return mainImageURL;
        }

        public Name getName() {
            return name;
        }

        public String getRole() {
            return role;
        }

        public String getStatus() {
            return status;
        }

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setConnectionEmail(String connectionEmail) {
            this.connectionEmail = connectionEmail;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public void setCreatedOn(long createdOn) {
            this.createdOn = createdOn;
        }

        public void setExperience(List<Experience> experience) {
            this.experience = experience;
        }

        public void setId(String id) {
            Id = id;
        }

        public void setMainImageURL(MainImageURL mainImageURL) {
            this.mainImageURL = mainImageURL;
        }

        public void setName(Name name) {
            this.name = name;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUserEmail(String userEmail) {
            this.userEmail = userEmail;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Separate from the instant-package MainImageURL used elsewhere; only the url key is read, and
     * it defaults to "".
     */
    public static class MainImageURL {
        @SerializedName("url")
        private String url = "";

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
