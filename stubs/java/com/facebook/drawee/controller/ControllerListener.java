// Stand-in for Fresco's ControllerListener (Fresco is not initialized by the app and its image pipeline is native code): only the members this app calls.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    void onFailure(String id, Throwable throwable);
}
