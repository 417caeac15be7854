/*
 * Album entry from the cloud: id, name, a server-reported "count", a systemFolder flag and a list
 * of ImageItem entries. Each ImageItem has an id, link, name, comment count and size. Only the
 * images list gets a default, so it is empty rather than null when "images" is absent, while id
 * and name stay null in that case.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CloudAlbum {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Taken from the server as is; nothing here ties it to images.size().
     */
    @SerializedName("count")
    private int count;
    @SerializedName("images")
    private List<ImageItem> images;
    @SerializedName("systemFolder")
    private boolean systemFolder;

    public CloudAlbum() {
        images = new ArrayList<>();
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public boolean isSystemFolder() {
        return systemFolder;
    }

    public static class ImageItem {
        @SerializedName("_id")
        private String id;

        @SerializedName("link")
        private String link;

        @SerializedName("name")
        private String name;

        @SerializedName("comment_count")
        private int comment_count;

        @SerializedName("size")
        private long size;

        public ImageItem() {

        }

        public String getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

    }
}
