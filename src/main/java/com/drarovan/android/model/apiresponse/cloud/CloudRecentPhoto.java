package com.drarovan.android.model.apiresponse.cloud;

import com.google.a.a.c_2;

import java.util.List;

/**
 * One group of recent photos, with its count, timestamp and items.
 */
public class CloudRecentPhoto {

    @c_2(a = "count")
    private int count;

    @c_2(a = "timestamp")
    private long timestamp;

    @c_2(a = "items")
    private List<Item> items;

    public int getCount() {
        return count;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Photo entry. isSelected is only local UI state, is never read from JSON and starts false.
     */
    public static class Item {


        @c_2(a = "name")
        private String name;

        @c_2(a = "_id")
        private String id;

        @c_2(a = "parent")
        private String parentId;

        @c_2(a = "size")
        private long fileSize;

        @c_2(a = "link")
        private String link;

        @c_2(a = "comment_count")
        private int comment_count;

        public int getCommentCount() {
            return comment_count;
        }

        /**
         * Not mapped from JSON, so every parsed item starts unselected.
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
