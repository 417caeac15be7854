/*
 * Storage summary split into five sections: "deleted", "files", "notes", "photos" and "shared",
 * each a small counter object. Files and photos report both files and folders, deleted and shared
 * report one item count, and notes report notebooks and notes. The constructor builds none of
 * these, so a section missing from the reply stays null and its getter returns null.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.google.gson.annotations.SerializedName;

public class CloudDetail {
    @SerializedName("deleted")
    private ItemsCount deleted;
    @SerializedName("files")
    private FolderFileCount myFiles;
    @SerializedName("notes")
    private NotesCount notes;
    @SerializedName("photos")
    private FolderFileCount photos;
    @SerializedName("shared")
    private ItemsCount shared;

    public CloudDetail() {

    }

    public ItemsCount getDeleted() {
        return deleted;
    }

    public FolderFileCount getMyFiles() {
        return myFiles;
    }

    public NotesCount getNotes() {
        return notes;
    }

    public FolderFileCount getPhotos() {
        return photos;
    }

    public ItemsCount getShared() {
        return shared;
    }

    /**
     * Holds only a "files" count, with no folder figure.
     */
    public static class FileCount {
        @SerializedName("files")
        private int fileCount;

        public FileCount() {

        }

        public int getFileCount() {
            return fileCount;
        }
    }

    public static class FolderFileCount {
        @SerializedName("files")
        private int fileCount;

        @SerializedName("folders")
        private int folderCount;

        public FolderFileCount() {

        }

        public int getFileCount() {
            return fileCount;
        }

        public int getFolderCount() {
            return folderCount;
        }
    }

    public static class ItemsCount {
        @SerializedName("items")
        private int itemCount;

        public ItemsCount() {

        }

        public int getItemCount() {
            return itemCount;
        }
    }

    public static class NotesCount {
        /**
         * Notebooks map to folderCount and notes map to fileCount. This gives NotesCount the same
         * getFileCount and getFolderCount pair as FolderFileCount.
         */
        @SerializedName("notebooks")
        private int folderCount;

        @SerializedName("notes")
        private int fileCount;

        public NotesCount() {

        }

        public int getFileCount() {
            return fileCount;
        }

        public int getFolderCount() {
            return folderCount;
        }
    }
}
