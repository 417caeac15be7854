package com.drarovan.android.model.apirequest.notes;

import com.google.a.a.a_2;

import java.util.List;

public class CreateToDoListRequest {

    @a_2
    private String name;

    @a_2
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
