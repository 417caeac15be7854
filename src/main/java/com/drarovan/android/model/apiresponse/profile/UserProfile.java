/*
 * Plain holder for a user's summary profile: id, provider, name, main and cover images, a
 * connection count, experience and job title as strings, and a brand list exposed only through its
 * count. The constructor gives every reference field a non-null default.
 */
package com.drarovan.android.model.apiresponse.profile;

import com.drarovan.android.model.ImageUrl;

import java.util.ArrayList;
import java.util.List;

public class UserProfile {
    private int connectionsCount;

    private String userId;

    private ImageUrl mainImageUrl;
    private ImageUrl coverImageUrl;

    private String provider;
    private String experience;
    private String jobTitle;

    /**
     * No shown method adds to or replaces this list, so getBrandCount returns its size, which
     * stays 0 unless the list is filled reflectively.
     */
    private List<String> brands;
    private Name name;

    /**
     * connectionsCount keeps the int default 0. The setters accept null, so these defaults hold
     * only until a setter replaces them.
     */
    public UserProfile() {
        brands = new ArrayList<>();
        name = new Name();
        mainImageUrl = new ImageUrl();
        coverImageUrl = new ImageUrl();
        provider = "";
        userId = "";
        experience = "";
        jobTitle = "";
    }

    public int getBrandCount() {
        return brands.size();
    }

    public int getConnectionsCount() {
        return connectionsCount;
    }

    public ImageUrl getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getExperience() {
        return experience;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public ImageUrl getMainImageUrl() {
        return mainImageUrl;
    }

    public Name getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public String getUserId() {
        return userId;
    }

    public void setConnectionsCount(int connectionsCount) {
        this.connectionsCount = connectionsCount;
    }

    public void setCoverImageUrl(ImageUrl coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setMainImageUrl(ImageUrl mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
