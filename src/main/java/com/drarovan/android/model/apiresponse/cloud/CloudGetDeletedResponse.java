/*
 * Gson-mapped reply for deleted cloud items, holding three server lists under "data" (multimedia,
 * photos and notes). Callers run sortData after parsing, and only then read the flat
 * folder/notebook, file and note lists and totalCount. Those lists are never cleared, so a second
 * sortData call appends every item again and doubles totalCount.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.drarovan.android.model.apiresponse.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CloudGetDeletedResponse extends BaseResponse {
    /**
     * These three lists are filled only by sortData. They start empty so the getters return an
     * empty list, not null, before sorting.
     */
    private List<CloudDeletedItem> folderNotebookList = new ArrayList<>();
    private List<CloudDeletedItem> fileList = new ArrayList<>();
    private List<CloudDeletedItem> notesList = new ArrayList<>();


    @SerializedName("data")
    private Data data;

    /**
     * Stays 0 until sortData runs, then equals the combined size of the three lists.
     */
    private int totalCount = 0;

    public Data getData() {
        return data;
    }

    public List<CloudDeletedItem> getFileList() {
        return fileList;
    }

    public List<CloudDeletedItem> getFolderNotebookList() {
        return folderNotebookList;
    }

    public List<CloudDeletedItem> getNotesList() {
        return notesList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Throws if data is null or if any item has a null type. Items whose type matches none of the
     * expected strings are dropped. For example, multimedia with 2 folders and 1 file plus notes
     * with 1 notebook and 3 notes gives 3 folder/notebook entries, 1 file, 3 notes and totalCount
     * 7.
     */
    public void sortData() {
        CloudDeletedItemList multimediaObj = getData().getMultimedia();
        CloudDeletedItemList photoObj = getData().getPhotos();
        CloudDeletedItemList notesObj = getData().getNotes();
        if (multimediaObj != null && !multimediaObj.getList().isEmpty()) {
            for (CloudDeletedItem item : multimediaObj.getList()) {
                // Multimedia and photo folders share one list with note notebooks, so the caller
                // sees every container kind together.
                if (item.getType().equals("folder"))
                    folderNotebookList.add(item);
                else if (item.getType().equals("file"))
                    fileList.add(item);
            }
        }
        if (photoObj != null && !photoObj.getList().isEmpty()) {
            for (CloudDeletedItem item : photoObj.getList()) {
                if (item.getType().equals("folder"))
                    folderNotebookList.add(item);
                else if (item.getType().equals("file"))
                    fileList.add(item);
            }
        }
        if (notesObj != null && !notesObj.getList().isEmpty()) {
            for (CloudDeletedItem item : notesObj.getList()) {
                // Notes use "notebook" and "note" rather than "folder" and "file". Notebooks go
                // into the folder list and notes into their own list.
                if (item.getType().equals("notebook"))
                    folderNotebookList.add(item);
                else if (item.getType().equals("note"))
                    notesList.add(item);
            }
        }
        totalCount = folderNotebookList.size() + fileList.size() + notesList.size();
    }

    /**
     * Each section defaults to an empty wrapper, so an absent key still yields a usable object. A
     * key sent as explicit null leaves null, which sortData checks for.
     */
    public static class Data {

        @SerializedName("multimedia")
        private CloudDeletedItemList multimedia = new CloudDeletedItemList();

        @SerializedName("photos")
        private CloudDeletedItemList photos = new CloudDeletedItemList();

        @SerializedName("notes")
        private CloudDeletedItemList notes = new CloudDeletedItemList();

        public CloudDeletedItemList getMultimedia() {
            return multimedia;
        }

        public CloudDeletedItemList getNotes() {
            return notes;
        }

        public CloudDeletedItemList getPhotos() {
            return photos;
        }
    }

    /**
     * Wraps the "list" array of one section. The list defaults to empty.
     */
    public static class CloudDeletedItemList {
        @SerializedName("list")
        private List<CloudDeletedItem> list = new ArrayList<>();

        public List<CloudDeletedItem> getList() {
            return list;
        }
    }


}
