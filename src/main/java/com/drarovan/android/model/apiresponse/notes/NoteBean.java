package com.drarovan.android.model.apiresponse.notes;

import com.drarovan.android.model.apirequest.notes.Meeting;
import com.drarovan.android.model.apirequest.notes.ToDoItem;
import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * A single note as the server sends it; the notes responses share it for creating, listing,
 * searching and updating status.
 */
public class NoteBean {
    @c_2(a = "meeting")
    private Meeting meeting;
    @c_2(a = "todo")
    private List<ToDoItem> toDoItems;
    @c_2(a = "nature")
    private String nature;
    @c_2(a = "shared")
    private List<SharedBean> shared;
    @c_2(a = "_id")
    private String id;
    @c_2(a = "type")
    private String type;
    @c_2(a = "ownerId")
    private String ownerId;
    @c_2(a = "name")
    private String name;
    @c_2(a = "parent")
    private String parent;
    @c_2(a = "imageUrl")
    private List<String> imageUrl;
    @c_2(a = "content")
    private String content;
    @c_2(a = "createdOn")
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
        // A createdOn of zero means the server sent no timestamp.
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
     * The title is read from the JSON "name" field; there is no separate title key.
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
