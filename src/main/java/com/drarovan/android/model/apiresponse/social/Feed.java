/*
 * Gson model of one post in the social feed, with its author given as a brand profile or a
 * UserProfile, its images, recent comments and likes, tagged users, counters and the viewer's like
 * and follow flags. A shared post carries the embedded original in sharedFeed and link preview
 * details in sourceData, both typed from SharedFeed. Most fields start as empty strings, empty
 * lists or zero, so a missing JSON key leaves a usable value. brands, userProfile, sharedFeed,
 * sourceData, taggedUsers and tags stay null when absent. The setters change counts, flags,
 * comments and likes in place on the parsed object.
 */
package com.drarovan.android.model.apiresponse.social;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.explore.Brands;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Feed {

    @SerializedName("_id")
    private String id="";

    /**
     * Null unless the JSON has brandProfile, just as userProfile stays null without a userProfile
     * key.
     */
    @SerializedName("brandProfile")
    private Brands brands=null;

    @SerializedName("recentComments")
    private ArrayList<Comment> comments=new ArrayList<>();

    @SerializedName("userProfile")
    private UserProfile userProfile=null;

    private String content="";

    private String feedType="";

    private String link="";

    private long created=0;

    private int commentCount=0;

    private int likeCount=0;

    @SerializedName("images")
    private ArrayList<Image> images=new ArrayList<>();

    /**
     * Without SerializedName, Gson matches these flags to JSON keys by field name: isLike,
     * isFriend and isFollowed.
     */
    private boolean isLike=false;

    private boolean isFriend=false;

    private boolean isFollowed=false;

    /**
     * Package-private, unlike the other fields; read through getShares and getVideos.
     */
    ArrayList<String> shares=new ArrayList<>();

    ArrayList<String> videos=new ArrayList<>();

    private SharedFeed.SourceData sourceData;

    public SharedFeed getSharedFeed() {
        return sharedFeed;
    }

    private SharedFeed sharedFeed;
    private ArrayList<RecentLike> recentLikes=new ArrayList<>();

    public ArrayList<RecentLike> getRecentLikes() {
        return recentLikes;
    }

    public void setRecentLikes(ArrayList<RecentLike> recentLikes) {
        this.recentLikes = recentLikes;
    }

    /**
     * No default here, so getTaggedUsers and getTags return null, not an empty list, when the JSON
     * omits these keys.
     */
    private List<TaggedUsers> taggedUsers;
    private List<String> tags;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Read from the JSON keys height and width by field name; setHeight and setWidth can also
     * change them after parsing.
     */
    private int height=0;
    private int width=0;




    public List<TaggedUsers> getTaggedUsers() {
        return taggedUsers;
    }

    public List<String> getTags() {
        return tags;
    }



    public SharedFeed.SourceData getSourceData() {
        return sourceData;
    }

    public Brands getBrands() {
        return brands;
    }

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
     * Builds a new list holding each image's url in the images' order; for example, two images
     * give a two-element list. secure_url is not used, and an image without a url adds a null
     * entry.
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

    public boolean isLike() {
        return isLike;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public String getId() {

        return id;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Returns the live list, so a caller's changes alter this Feed.
     */
    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getLink() {
        return link;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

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
     * One attached image carrying both url and secure_url; getImageURL reads only url.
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
