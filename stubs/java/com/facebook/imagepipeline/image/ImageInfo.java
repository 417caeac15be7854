// Stand-in for Fresco's ImageInfo (Fresco is not initialized by the app and its image pipeline is native code): only the members this app calls.
package com.facebook.imagepipeline.image;

public interface ImageInfo {
    int getWidth();

    int getHeight();
}
