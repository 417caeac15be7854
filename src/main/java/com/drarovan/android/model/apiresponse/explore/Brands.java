/*
 * Gson model of a brand. The constructor sets empty strings, a follower count of zero and
 * not-following, so missing keys read as those values. The "isFollowing" key maps to the following
 * field, which is read with isFollowing(). Each value also has a setter for changing it after
 * parsing, and getFollowCountAsString builds the label shown under the name.
 */
package com.drarovan.android.model.apiresponse.explore;

import com.google.gson.annotations.SerializedName;

/**
 * A brand as listed, followed or shown in a feed. Image urls default to empty strings.
 */
public class Brands {

    @SerializedName("_id")
    private String brandId;

    @SerializedName("brandName")
    private String brandName;

    @SerializedName("brandImgUrl")
    private String brandImgUrl;

    @SerializedName("coverImageURL")
    private String coverImageURL;

    /**
     * Plain int with no range check. It is used as-is by getFollowCountAsString.
     */
    @SerializedName("followerCount")
    private int followerCount;

    @SerializedName("isFollowing")
    private boolean following;

    public Brands() {
        this.brandId = "";
        this.brandName = "";
        this.brandImgUrl = "";
        this.coverImageURL = "";
        this.followerCount = 0;
        this.following = false;
    }

    /**
     * The follower count as shown under the brand name, e.g. "1 Follower" or "10 Followers".
     */
    public String getFollowCountAsString() {
        // Only exactly 1 takes the singular word. For example, 0 gives "0 Followers", and so would
        // any negative count.
        return followerCount + (followerCount == 1 ? " Follower" : " Followers");
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandImgUrl() {
        return brandImgUrl;
    }

    public void setBrandImgUrl(String brandImgUrl) {
        this.brandImgUrl = brandImgUrl;
    }

    public String getCoverImageURL() {
        return coverImageURL;
    }

    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
