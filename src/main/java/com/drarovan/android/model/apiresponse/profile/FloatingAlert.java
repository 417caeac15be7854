package com.drarovan.android.model.apiresponse.profile;

import com.google.a.a.c_2;

/**
 * There is no constructor and no defaults. Every field stays null or false until filled from
 * outside, and only id has a setter.
 */
public class FloatingAlert {
    @c_2(a="_id")
    private String id;
    @c_2(a="destination")
    private boolean destination;
    @c_2(a="location")
    private String location;
    @c_2(a="device")
    private String device;
    @c_2(a="title")
    private String title;
    @c_2(a="content")
    private String content;

    public String getContent() {
        return content;
    }

    public String getDevice() {
        return device;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDestination() {
        return destination;
    }

    public void setId(String id) {
        this.id = id;
    }
}
