/*
 * Gson model of the original post embedded inside a shared Feed: a slimmer copy of Feed without
 * counters, comments, likes or viewer flags. It also defines SourceData, the link preview details
 * (host, image, media type, title) that Feed and ParseUrlResponse reuse. Strings and lists default
 * to empty values and created to zero. tags, brands, userProfile and sourceData stay null when
 * their keys are absent.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.explore.Brands;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SharedFeed {

    public List<String> getTags() {
        return tags;
    }

    private List<String> tags;

    public Brands getBrands() {
        return brands;
    }

    @SerializedName("_id")
    private String id="";

    @SerializedName("brandProfile")
    private Brands brands=null;

    @SerializedName("userProfile")
    private UserProfile userProfile=null;

    private String content="";

    private String feedType="";

    private String link="";

    private long created=0;

    @SerializedName("images")
    private ArrayList<SharedFeed.Image> images=new ArrayList<>();

    /**
     * Package-private lists read through getShares and getVideos, empty when absent.
     */
    ArrayList<String> shares=new ArrayList<>();

    ArrayList<String> videos=new ArrayList<>();

    public SourceData getSourceData() {
        return sourceData;
    }

    private SourceData sourceData;


    public UserProfile getUserProfile() {
        return userProfile;
    }


    public ArrayList<String> getShares() {
        return shares;
    }

    public ArrayList<String> getVideos() {
        return videos;
    }

    /**
     * Same as Feed.getImageURL: a new list with each image's url in order, ignoring secure_url.
     */
    public ArrayList<String> getImageURL() {
        ArrayList<String> imageUrls = new ArrayList<>();
        for(Image image: images){
            imageUrls.add(image.getUrl());
        }
        return imageUrls;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the same content string as getContent.
     */
    public String getTextContent() {
        return content;
    }

    public String getFeedType() {
        return feedType;
    }

    public long getCreated() {
        return created;
    }

    public String getId() {

        return id;
    }

    public String getLink() {
        return link;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    /**
     * Author fields under userProfile: id from _id, image from mainImageURL, and name.
     */
    public static class UserProfile {

        @SerializedName("_id")
        private String id;
        @SerializedName("mainImageURL")
        private ImageUrl mainImageUrl;
        private Name name;

        public String getId() {
            return id;
        }

        public ImageUrl getMainImageUrl() {
            return mainImageUrl;
        }

        public Name getName() {
            return name;
        }
    }

    /**
     * Only host has a setter, so the host of a parsed preview can be replaced; the other three
     * fields change only through parsing.
     */
    public static class SourceData{
        public String getHost() {
            return host;
        }

        public String getImage() {
            return image;
        }

        public String getMediaType() {
            return mediaType;
        }

        public String getTitle() {
            return title;
        }

        public void setHost(String host) {
            this.host = host;
        }

        @SerializedName("host")
        private String host;

        @SerializedName("image")
        private String image;

        @SerializedName("mediaType")
        private String mediaType;

        @SerializedName("title")
        private String title;

    }

    /**
     * Separate from Feed.Image but with the same fields and JSON keys.
     */
    public static class Image {
        @SerializedName("secure_url")
        private String secureUrl;
        private String url;
        private int height;
        private int width;



        public String getSecureUrl() {
            return secureUrl;
        }

        public String getUrl() {
            return url;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setSecureUrl(String secureUrl) {
            this.secureUrl = secureUrl;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
