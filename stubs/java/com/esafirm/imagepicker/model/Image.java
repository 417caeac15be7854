// Stand-in for esafirm android-image-picker's Image (not served): only the members this app calls.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
