/*
 * Gson model of an item in the trash. The constructor starts each string as empty and selected as
 * false. The type and nature strings come from the server as they are, and selected is changed
 * only through setSelected.
 */
package com.drarovan.android.model.apiresponse.cloud;

import com.google.gson.annotations.SerializedName;

/**
 * An item in the trash: a folder, file, notebook or note.
 */
public class CloudDeletedItem {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("nature")
    private String nature;

    /**
     * Has no SerializedName, so Gson maps it by its field name. It starts as false.
     */
    private boolean selected;

    public CloudDeletedItem() {
        this.id = "";
        this.name = "";
        this.type = "";
        this.nature = "";
        this.selected = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
