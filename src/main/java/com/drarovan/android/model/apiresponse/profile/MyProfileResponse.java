/*
 * Models a user profile response: one Data object with identity, images, albums, education,
 * experience, contact, settings, counters and onboarding flags, plus small nested types for
 * albums, the guided tour and fixed-alert options. A Data can be built three ways. The no-arg
 * constructor fills every reference field with an empty default. A copy constructor clones another
 * Data. A connection constructor fills only a few fields from a connection entry. EducationData
 * and ExperienceData each wrap a single list under the education or experience key.
 */
package com.drarovan.android.model.apiresponse.profile;

import com.drarovan.android.model.Address;
import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.invite.ContactInfo;
import com.drarovan.android.model.apiresponse.settings.Notifications;
import com.drarovan.android.model.apiresponse.settings.Preferences;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MyProfileResponse extends BaseResponse {
    /**
     * Non-null after either constructor of this class; Gson replaces it with the parsed data
     * object when that key is present.
     */
    @SerializedName("data")
    private Data data  ;


    /**
     * Wraps a Data built from a connection entry, so only the fields that constructor copies are
     * filled.
     */
    public MyProfileResponse(GetConnectionListResponse.MyConnection conDetail) {
        data  = new Data(conDetail);
    }

    public static class Data {
        @SerializedName("_id")
        private String id;
        private Address address;
        private boolean isActivated;
        private boolean isOnline;
        private String role;
        private boolean instantIntroComplete;
        private boolean cloudIntroComplete;
        private boolean digidexIntroComplete;
        private boolean messengerIntroComplete;
        private boolean socialIntroComplete;
        private boolean profileIntroComplete;
        @SerializedName("isVisitedInviteIntroPage")
        private boolean isVisitedInviteIntroPage;
        private boolean isVisitedSMSInvitePage;

        /**
         * Inline initializers run before each constructor body. So in a Data built from a
         * connection, guideTour, followedBrand and fixedAlerts are still non-null.
         */
        private GuideTour guideTour = new GuideTour();

        private String provider;
        private long birthday;
        private String gender;
        @SerializedName("mainImageURL")
        private ImageUrl mainImageURL;
        @SerializedName("coverImageURL")
        private ImageUrl coverImageURL;
        /**
         * Read from the brands key; getBrandCount reports its size.
         */
        @SerializedName("brands")
        private List<String> followedBrand = new ArrayList<>();
        @SerializedName("album")
        private List<Album> albums;
        @SerializedName("coverAlbum")
        private List<Album> coverAlbums;
        private Name name;
        @SerializedName("education")
        private List<Education> educations;
        private List<Experience> experience;
        private ContactInfo contactInfo;
        @SerializedName("notifications")
        private Notifications notifications;
        private Preferences preferences;

        private String connectionStatus;

        private int followingCount;
        private int connectionsCount;
        @SerializedName("fixedAlerts")
        private FixedAlertsData fixedAlerts = new FixedAlertsData();

        /**
         * Gives every reference field an empty object, empty list or empty string, and every flag
         * false. Getters on a default Data, or on one Gson builds when keys are missing, therefore
         * do not return null.
         */
        public Data() {
            super();
            id = "";
            notifications = new Notifications();
            educations = new ArrayList<>();
            albums = new ArrayList<>();
            coverAlbums = new ArrayList<>();
            mainImageURL = new ImageUrl();
            coverImageURL = new ImageUrl();
            followedBrand = new ArrayList<>();
            provider = "";
            role = "";
            gender = "";
            connectionStatus = "";
            connectionsCount = 0;
            followingCount = 0;
            preferences = new Preferences();
            experience = new ArrayList<>();
            contactInfo = new ContactInfo();
            name = new Name();
            birthday = 0;
            address = new Address();
            isActivated = false;
            isOnline = false;

            guideTour = new GuideTour();
            instantIntroComplete = false;
            cloudIntroComplete = false;
            digidexIntroComplete = false;
            messengerIntroComplete = false;
            profileIntroComplete = false;
            socialIntroComplete = false;
            isVisitedSMSInvitePage = false;
            isVisitedInviteIntroPage = false;

            fixedAlerts = new FixedAlertsData();
        }

        /**
         * Copies only id, experience, name, online state and the main image URL from a connection.
         * Every other reference field, apart from the inline-initialized ones, stays null, so
         * getters such as getEducations or getAddress return null. The connection's experience
         * list and main image URL must be non-null. The experience list is copied into a new list
         * and the image is rebuilt from its URL string, while name is shared with the connection.
         */
        public Data(GetConnectionListResponse.MyConnection connection) {
            id = connection.getUserId();
            experience = new ArrayList<>(connection.getExperience());
            name = connection.getName();
            isOnline = connection.isOnline();
            mainImageURL = new ImageUrl(connection.getMainImageURL().getUrl());
        }


        /**
         * Copies another Data field by field. Only educations and experience get new lists, so
         * adding or removing entries here leaves the source's lists alone, though the Education
         * and Experience objects inside are still shared. Every other reference, including albums,
         * followedBrand, name and address, points at the source's objects. The source's educations
         * and experience must be non-null; a Data built from a connection does not meet this for
         * educations.
         */
        public Data(MyProfileResponse.Data data) {
            id = data.id;
            notifications = data.notifications;
            educations = new ArrayList<>(data.educations);
            albums = data.albums;
            coverAlbums = data.coverAlbums;
            mainImageURL = data.mainImageURL;
            coverImageURL = data.coverImageURL;
            followedBrand = data.followedBrand;
            provider = data.provider;
            role = data.role;
            gender = data.gender;
            connectionStatus = data.connectionStatus;
            connectionsCount = data.connectionsCount;
            followingCount = data.followingCount;
            preferences = data.preferences;
            experience = new ArrayList<>(data.experience);
            contactInfo = data.contactInfo;
            name = data.name;
            birthday = data.birthday;
            address = data.address;
            isActivated = data.isActivated;
            isOnline = data.isOnline;

            guideTour = data.guideTour;
            instantIntroComplete = data.instantIntroComplete;
            cloudIntroComplete = data.cloudIntroComplete;
            digidexIntroComplete = data.digidexIntroComplete;
            messengerIntroComplete = data.messengerIntroComplete;
            socialIntroComplete = data.socialIntroComplete;
            profileIntroComplete = data.profileIntroComplete;
            isVisitedSMSInvitePage = data.isVisitedSMSInvitePage;
            isVisitedInviteIntroPage = data.isVisitedInviteIntroPage;

            fixedAlerts = data.fixedAlerts;
        }

        public Address getAddress() {
            return address;
        }

        public List<Album> getAlbums() {
            return albums;
        }

        /**
         * Returns the long boxed as a Long behind an Object type, so callers must cast; 0 is the
         * default when unset.
         */
        public Object getBirthday() {
            return birthday;
        }

        /**
         * Counts the followed brands from the brands list rather than from a stored number.
         */
        public int getBrandCount() {
            return followedBrand.size();
        }

        public String getConnectionStatus() {
            return connectionStatus;
        }

        public int getConnectionsCount() {
            return connectionsCount;
        }

        public ContactInfo getContactInfo() {
            return contactInfo;
        }

        public List<Album> getCoverAlbums() {
            return coverAlbums;
        }

        public ImageUrl getCoverImageURL() {
            return coverImageURL;
        }

        public List<Education> getEducations() {
            return educations;
        }

        public List<Experience> getExperience() {
            return experience;
        }

        public MyProfileResponse.FixedAlertsData getFixedAlertsData() {
            return fixedAlerts;
        }

        public List<String> getFollowedBrand() {
            return followedBrand;
        }

        /**
         * Returns the int boxed as an Integer behind an Object type.
         */
        public Object getFollowingCount() {
            return followingCount;
        }

        public String getGender() {
            return gender;
        }

        public String getId() {
            return id;
        }

        public ImageUrl getMainImageURL() {
            return mainImageURL;
        }

        public Name getName() {
            return name;
        }

        public Notifications getNotifications() {
            return notifications;
        }

        public Preferences getPreferences() {
            return preferences;
        }

        public String getProvider() {
            return provider;
        }

        public String getRole() {
            return role;
        }

        public boolean isActivated() {
            return isActivated;
        }

        public boolean isCloudIntroComplete() {
            return cloudIntroComplete;
        }

        public boolean isDigidexIntroComplete() {
            return digidexIntroComplete;
        }

        public boolean isInstantIntroComplete() {
            return instantIntroComplete;
        }

        public boolean isInviteIntroPageVisited() {
            return isVisitedInviteIntroPage;
        }

        public boolean isMessengerIntroComplete() {
            return messengerIntroComplete;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public boolean isProfileIntroComplete() {
            return profileIntroComplete;
        }

        public boolean isSMSInvitePageVisited() {
            return isVisitedSMSInvitePage;
        }

        public boolean isSocialIntroComplete() {
            return socialIntroComplete;
        }

        /**
         * Delegates to the guide tour object, which is read from a guideTour key because the field
         * has no annotation.
         */
        public boolean isTourCompleted() {
            return guideTour.isTourComplete();
        }

        public void setActivated(boolean activated) {
            isActivated = activated;
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        public void setBirthday(long birthday) {
            this.birthday = birthday;
        }

        public void setConnectionStatus(String connectionStatus) {
            this.connectionStatus = connectionStatus;
        }

        public void setContactInfo(ContactInfo contactInfo) {
            this.contactInfo = contactInfo;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show up here;
         * setExperience behaves the same way.
         */
        public void setEducations(List<Education> educations) {
            this.educations = educations;
        }

        public void setExperience(List<Experience> experience) {
            this.experience = experience;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setNotifications(Notifications notifications) {
            this.notifications = notifications;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }
    }

    /**
     * One album entry holding only the image URL from the url key; it has no setter.
     */
    public static class Album {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Holds the completion flag read from the isTourComplete key; false until JSON sets it.
     */
    public static class GuideTour {
        private boolean isTourComplete;

        public GuideTour() {
            this.isTourComplete = false;
        }

        public boolean isTourComplete() {
            return this.isTourComplete;
        }
    }

    /**
     * Default response with a fully defaulted Data; this is the no-arg constructor Gson uses when
     * parsing this response.
     */
    public MyProfileResponse() {
        super();
        data = new Data();
    }

    public Data getData() {
        return data;
    }

    /**
     * Wraps an education list under the education key; the caller's list is stored, not copied.
     */
    public static class EducationData {
        @SerializedName("education")
        private List<Education> educations;

        public EducationData(List<Education> educations) {
            this.educations = educations;
        }
    }

    /**
     * Wraps an experience list under the experience key; the caller's list is stored, not copied.
     */
    public static class ExperienceData {
        @SerializedName("experience")
        private List<Experience> experience;

        public ExperienceData(List<Experience> exList) {
            this.experience = exList;
        }
    }

    /**
     * Options-intro state read from the fixedAlerts key. The boxed Boolean starts false but can
     * hold null if set that way, so callers get a Boolean rather than a boolean.
     */
    public static class FixedAlertsData {
        private Boolean optionsIntroComplete;

        public FixedAlertsData() {
            optionsIntroComplete = false;
        }

        public Boolean isOptionsIntroComplete() {
            return optionsIntroComplete;
        }

        public void setOptionsIntroComplete(Boolean optionsIntroComplete) {
            this.optionsIntroComplete = optionsIntroComplete;
        }

    }
}
