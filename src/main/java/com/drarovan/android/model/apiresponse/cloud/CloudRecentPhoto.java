/*
 * One group of recent photos from the server, with a count, a timestamp and its items. Each Item
 * also carries a local selection flag. FileInFolder's photo constructor turns an Item into a file
 * entry, given a separate owner id.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudRecentPhoto {

    /**
     * Taken from JSON as sent, not computed from items.
     */
    @SerializedName("count")
    private int count;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("items")
    private List<Item> items;

    public int getCount() {
        return count;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {


        @SerializedName("name")
        private String name;

        /**
         * The server "_id" is exposed as getId. "parent" becomes getParentId, which FileInFolder
         * uses as its folder id.
         */
        @SerializedName("_id")
        private String id;

        @SerializedName("parent")
        private String parentId;

        @SerializedName("size")
        private long fileSize;

        @SerializedName("link")
        private String link;

        @SerializedName("comment_count")
        private int comment_count;

        public int getCommentCount() {
            return comment_count;
        }

        /**
         * Local selection state with no SerializedName annotation. It starts false and changes
         * only through setSelected.
         */
        private boolean isSelected = false;

        public long getFileSize() {
            return fileSize;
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

        public String getParentId() {
            return parentId;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    public long getTimestamp() {
        return timestamp;
    }
}
