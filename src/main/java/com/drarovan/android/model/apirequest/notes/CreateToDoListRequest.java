package com.drarovan.android.model.apirequest.notes;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CreateToDoListRequest {

    @Expose
    private String name;

    /**
     * This field is package-private, unlike name, but is still marked Expose, so it serializes the
     * same way.
     */
    @Expose
    List<ToDoItem> todo;

    public String getName() {
        return name;
    }

    public List<ToDoItem> getTodo() {
        return todo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTodo(List<ToDoItem> todo) {
        this.todo = todo;
    }
}
