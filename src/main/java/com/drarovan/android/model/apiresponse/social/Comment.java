/*
 * Holds one comment on a feed item, read from JSON by Gson and passed between Android components
 * as a Parcelable. The author's details arrive nested in a CommentUser under the userId key.
 * getId, getProfileImageURl and getUserName copy the matching value from that object into the flat
 * fields whenever it is set. writeToParcel calls those getters, so it flattens the author into
 * plain strings. A Comment rebuilt from a Parcel has no CommentUser, so its getters then return
 * the flat values that were written.
 */
package com.drarovan.android.model.apiresponse.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.SerializedName;

public class Comment implements Parcelable {
    private String profileImageURl;
    private String userName;
    private String comment;
    /**
     * Gson fills this from the JSON key created; it is kept as a raw long and not converted here.
     */
    @SerializedName("created")
    private long commentTime;
    @SerializedName("userId")
    private CommentUser user;

    private String id;

    /**
     * Starts with an empty CommentUser so the getters have an author object to read before any
     * JSON is applied.
     */
    public Comment() {
        this.user = new CommentUser();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every value into the wrong field. user is left null here, so the getters fall
     * back to these unparcelled strings.
     */
    protected Comment(Parcel in) {
        profileImageURl = in.readString();
        userName = in.readString();
        comment = in.readString();
        commentTime = in.readLong();
        id = in.readString();
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    public String getComment() {
        return comment;
    }

    public long getCommentTime() {
        return commentTime;
    }

    /**
     * Each call overwrites the stored id with the author's id when an author is present, so a
     * value given to setId is replaced on the next read unless user has been set to null.
     */
    public String getId() {
        if(this.user!=null){
            this.id = this.user.getId();
        }
        return id;
    }

    public String getProfileImageURl() {
        if(this.user!=null){
            this.profileImageURl =this.user.getUserImage();
        }
        return profileImageURl;
    }

    public CommentUser getUser() {
        return user;
    }

    public String getUserName() {
        if(this.user!=null){
            this.userName =this.user.getName().getUserFullName();
        }
        return userName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProfileImageURl(String profileImageURl) {
        this.profileImageURl = profileImageURl;
    }

    public void setUser(CommentUser user) {
        this.user = user;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the getters instead of the fields so the author's current image, name and id are
        // written rather than earlier copies.
        dest.writeString(getProfileImageURl());
        dest.writeString(getUserName());
        dest.writeString(comment);
        dest.writeLong(commentTime);
        dest.writeString(getId());
    }

    public static class CommentUser {


        @SerializedName("name")
        private Name name;
        @SerializedName("mainImageURL")
        private ImageUrl imageUrl;

        @SerializedName("_id")
        private String id;

        /**
         * Defaults give an empty Name, an empty ImageUrl and an empty id, so getUserImage and
         * Comment.getUserName have objects to call into when the JSON omits them.
         */
        public CommentUser() {
            this.name = new Name();
            this.imageUrl = new ImageUrl();
            this.id = "";
        }

        public String getId() {
            return id;
        }

        public ImageUrl getImageUrl() {
            return imageUrl;
        }

        public Name getName() {
            return name;
        }

        public String getUserImage() {
            return imageUrl.getUrl();
        }

        public void setImageUrl(ImageUrl imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setName(Name name) {
            this.name = name;
        }

    }

}
