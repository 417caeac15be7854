package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apirequest.notes.Meeting;
import com.drarovan.android.model.apirequest.notes.ToDoItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NoteBean {
    @SerializedName("meeting")
    private Meeting meeting;
    @SerializedName("todo")
    private List<ToDoItem> toDoItems;
    @SerializedName("nature")
    private String nature;
    @SerializedName("shared")
    private List<SharedBean> shared;
    @SerializedName("_id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("ownerId")
    private String ownerId;
    @SerializedName("name")
    private String name;
    @SerializedName("parent")
    private String parent;
    @SerializedName("imageUrl")
    private List<String> imageUrl;
    @SerializedName("content")
    private String content;
    @SerializedName("createdOn")
    private long createdOn;

    public NoteBean() {
        this.shared = new ArrayList<>();
        this.id = "";
        this.type = "";
        this.ownerId = "";
        this.name = "";
        this.parent = "";
        this.imageUrl = new ArrayList<>();
        this.content = "";
        this.createdOn = 0;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(List<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this note.
     */
    public List<SharedBean> getShared() {
        return shared;
    }

    public void setShared(List<SharedBean> shared) {
        this.shared = shared;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The name field has no getName; its value is read here as the title, while setName writes it.
     */
    public String getTitle() {
        return name;
    }

    public String getNature() {
        return nature;
    }

    public List<ToDoItem> getToDoItems() {
        return toDoItems;
    }

    public Meeting getMeeting() {
        return meeting;
    }
}
