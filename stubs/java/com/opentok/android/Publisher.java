// Stand-in for OpenTok's Publisher (its SDK needs an absent native engine): only the members this app calls.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {
    private int cameraIndex;

    protected Publisher(Context context, String name) {
        super(context, name);
    }

    public void cycleCamera() {
        // Toggles between 0 and 1; no camera opens.
        cameraIndex = (cameraIndex + 1) % 2;
    }

    public int getCameraId() {
        return cameraIndex;
    }

    public static class Builder {
        private final Context context;
        private String name;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Publisher build() {
            return new Publisher(context, name);
        }
    }
}
