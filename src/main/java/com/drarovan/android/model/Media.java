/*
 * Describes one attachment, mapped from JSON by Gson and passable between Android components as a
 * Parcelable: a link, a MIME type, a media type, a file name, and a linked Note, CloudFileInfo and
 * Quote. Every constructor except the full one fills the strings with empty values and creates a
 * fresh Note and CloudFileInfo where none is given, so those getters return objects rather than
 * null. Parceling writes the four strings first and then the note and the cloud info, and the
 * Parcel constructor reads them back in that same order. No constructor assigns quote, so it is
 * set only when Gson fills it.
 */
package com.drarovan.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarovan.android.model.apiresponse.cloud.CloudFileInfo;
import com.google.gson.annotations.SerializedName;

public class Media implements Parcelable {

    @SerializedName("link")
    private String link;
    @SerializedName("mimetype")
    private String mimeType;
    @SerializedName("mediaType")
    private String mediaType;
    @SerializedName("filename")
    private String filename;
    @SerializedName("note")
    private Note note;
    @SerializedName("cloud")
    private CloudFileInfo cloud;
    @SerializedName("quote")
    private Quote quote;

    public Media(){
        this.link = "";
        this.mimeType = "";
        this.mediaType = "";
        this.filename = "";
        this.note = new Note();
        this.cloud = new CloudFileInfo();
    }

    public Media(String link, String mimeType, String mediaType, String filename, Note note, CloudFileInfo cloud){
        this.link = link;
        this.mimeType = mimeType;
        this.mediaType = mediaType;
        this.filename = filename;
        this.note = note;
        this.cloud = cloud;
    }

    /**
     * Builds a bare attachment from a URL and a MIME type; every other string field starts empty.
     */
    public Media(String url, String mimeType){
        this.link = url;
        this.mimeType = mimeType;
        this.mediaType = "";
        this.filename = "";
        this.note = new Note();
        this.cloud = new CloudFileInfo();
    }

    /**
     * Wraps an existing Note; all the string fields start empty and a new CloudFileInfo is
     * created.
     */
    public Media(Note note){
        this.link = "";
        this.mimeType = "";
        this.mediaType = "";
        this.filename = "";
        this.note = note;
        this.cloud = new CloudFileInfo();
    }

    /**
     * Returns the link field, which Gson maps from the JSON key link, under the name url.
     */
    public String getUrl() {
        return link;
    }

    public void setUrl(String link) {
        this.link = link;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public CloudFileInfo getCloud() {
        return cloud;
    }

    public void setCloud(CloudFileInfo cloud) {
        this.cloud = cloud;
    }

    /**
     * A quoted message with its sender and update time; it has only getters, so its values come
     * from Gson or keep the empty strings and zero set by its constructor.
     */
    public static class Quote{
        private String message;
        private String from;
        private long updatedAt;

        public Quote(){
            this.message = "";
            this.from = "";
            this.updatedAt = 0;
        }

        public String getMessage() {
            return message;
        }

        public String getFrom() {
            return from;
        }

        public long getUpdatedAt() {
            return updatedAt;
        }
    }

    public Quote getQuote() {
        return quote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; readParcelable uses the
     * Note and CloudFileInfo class loaders to rebuild those nested objects.
     */
    protected Media(Parcel in) {
        link = in.readString();
        mimeType = in.readString();
        mediaType = in.readString();
        filename = in.readString();
        note = in.readParcelable(Note.class.getClassLoader());
        cloud =  in.readParcelable(CloudFileInfo.class.getClassLoader());
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Media objects and arrays
     * from a Parcel.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(mimeType);
        dest.writeString(mediaType);
        dest.writeString(filename);
        // The incoming flags are passed on, so the nested Note and CloudFileInfo are written under
        // the same flags as this object.
        dest.writeParcelable(note, flags);
        dest.writeParcelable(cloud, flags);
    }

}
