package com.drarovan.android.model.apirequest.profile;

import com.drarovan.android.model.Address;
import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.drarovan.android.model.apiresponse.invite.ContactInfo;
import com.drarovan.android.model.apiresponse.profile.Education;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile update payload. It extends BaseResponse, so it also carries whatever fields that class
 * declares.
 */
public class UpdateProfileRequest extends BaseResponse {

    @Expose
    private Name name;

    @Expose
    private Address address;

    /**
     * Held as Object. setBirthday stores a boxed Long, but a value read from elsewhere may be of
     * another type.
     */
    @Expose
    private Object birthday;

    /**
     * Held as Object because its type is not fixed here; callers must check it before casting.
     */
    @Expose
    private Object connectionsCount;

    @Expose
    private ContactInfo contactInfo;

    @Expose
    @SerializedName("album")
    private List<Album> albums;

    @Expose
    @SerializedName("education")
    private List<Education> educations;

    @Expose
    private List<Experience> experience;

    /**
     * Starts as an empty string rather than null.
     */
    @Expose
    private String gender = "";

    @Expose
    private String role;

    @Expose
    private String provider;

    @Expose
    private Preferences preferences;

    /**
     * Both image fields start as an empty ImageUrl whose url is "", never null, unless a setter
     * replaces them.
     */
    @Expose
    @SerializedName("coverImageURL")
    private ImageUrl coverImageURL = new ImageUrl();

    /**
     * Uses the nested ImageUrl type, not com.drarovan.android.model.ImageUrl.
     */
    @Expose
    @SerializedName("mainImageURL")
    private ImageUrl mainImageURL = new ImageUrl();

    public Address getAddress() {
        return this.address;
    }

    public List<Album> getAlbums() {
        return this.albums;
    }

    public Object getBirthday() {
        return birthday;
    }

    public Object getConnectionsCount() {
        return this.connectionsCount;
    }

    public ContactInfo getContactInfo() {
        return this.contactInfo;
    }

    public ImageUrl getCoverImageURL() {
        return this.coverImageURL;
    }

    public List<Education> getEducations() {
        return this.educations;
    }

    public List<Experience> getExperience() {
        return this.experience;
    }

    public String getGender() {
        return this.gender;
    }

    public ImageUrl getMainImageURL() {
        return this.mainImageURL;
    }

    public Name getName() {
        return this.name;
    }

    public Preferences getPreferences() {
        return this.preferences;
    }

    public String getProvider() {
        return provider;
    }

    public String getRole() {
        return this.role;
    }

    /**
     * Set the address details
     *
     * @param address Address Object
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Set the birthday of the user
     *
     * @param birthday Birth-day timeStamp
     */
    public void setBirthday(long birthday) {
        // The long is boxed into a Long and stored in the Object field.
        this.birthday = birthday;
    }

    /**
     * Set the contact details
     *
     * @param contactInfo ContactInfo Object
     */

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    /**
     * Set the contact details
     *
     * @param email       Primary Email
     * @param phone       Primary Number
     * @param emails      Additional Emails
     * @param phones      Additional Numbers
     */
    public void setContactInfo(String email, String phone, ArrayList<String> emails, ArrayList<String> phones) {
        // Always builds a new ContactInfo and replaces any earlier one instead of merging with it.
        contactInfo = new ContactInfo(email, phone, emails, phones);
    }

    /**
     * Set the cover Image
     *
     * @param coverImage Cover Image URL
     */
    public void setCoverImageURL(ImageUrl coverImage) {
        // Accepts null, which clears the empty default.
        this.coverImageURL = coverImage;
    }

    /**
     * Set the list of Educations
     *
     * @param educations Education List
     */
    public void setEducations(List<Education> educations) {
        this.educations = educations;
    }

    /**
     * Set the list experience to the user
     *
     * @param experience Experience List
     */
    public void setExperience(List<Experience> experience) {
        this.experience = experience;
    }

    /**
     * Set User Gender
     *
     * @param gender User gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Set the name of the user
     *
     * @param name User name
     */
    public void setName(Name name) {
        this.name = name;
    }

    /**
     * Nested image holder; url defaults to "".
     */
    public static class ImageUrl {

        @Expose
        private String url = "";

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Has no fields, so each album is written with no content.
     */
    public static class Album {
    }

    /**
     * Contact and location preferences. It has no setters here, so only deserialisation or
     * reflection fills it.
     */
    public static class Preferences {

        @Expose
        private String email;


        @Expose
        private String phone;

        @Expose
        private String location;

        public String getEmail() {
            return this.email;
        }

        public String getLocation() {
            return this.location;
        }

        public String getPhone() {
            return this.phone;
        }

    }

}
