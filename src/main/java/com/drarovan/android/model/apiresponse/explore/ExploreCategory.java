/*
 * Holds one category entry as Gson reads it, with empty-string and zero defaults for missing keys,
 * plus a selection flag the screen changes through setSelected.
 */
package com.drarovan.android.model.apiresponse.explore;

import com.google.gson.annotations.SerializedName;

/**
 * One explore category with its brand count; selected is only kept on the device.
 */
public class ExploreCategory {

    @SerializedName("_id")
    private String categoryId = "";

    @SerializedName("name")
    private String categoryName = "";

    @SerializedName("brandCount")
    private int brandsCount = 0;

    /**
     * Transient, so Gson neither reads nor writes it; a freshly parsed category is always
     * unselected.
     */
    private transient boolean selected = false;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getBrandsCount() {
        return brandsCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
