// Stand-in for Fresco's DraweeController (Fresco is not initialized by the app and its image pipeline is native code): only the members this app calls.
package com.facebook.drawee.interfaces;

import android.widget.ImageView;

public interface DraweeController {
    /** Starts showing the controller's image in the view. */
    void attach(ImageView view);
}
