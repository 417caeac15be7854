package com.drarovan.android.model.apirequest.notes;

import com.google.gson.annotations.SerializedName;

/**
 * One to-do entry. Its id is taken from the _id field.
 */
public class ToDoItem {

    @SerializedName("_id")
    private String id;

    /**
     * Item string
     */
    private String item;

    /**
     * Boolean Flag for completing
     */
    private boolean complete;


    /**
     * Two items are equal when their item text and completion flag match. The id is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ToDoItem) {
            ToDoItem item = (ToDoItem) obj;
            // The plain & evaluates both sides every time. It gives the same result as && here.
            boolean check = item.getItem().equals(this.item) & (item.isComplete() == complete);
            return check;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Parameterised Constructor
     *
     * @param item     String Object
     * @param complete Flag for completion
     */
    public ToDoItem(String item, boolean complete) {
        this.item = item;
        this.complete = complete;
    }

    public String getItem() {
        return item;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Set the completion flag
     *
     * @param complete Flag of completion
     */
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * Set the Item String
     *
     * @param item String Object
     */
    public void setItem(String item) {
        this.item = item;
    }


}
