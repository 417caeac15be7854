// Stand-in for Fresco's SimpleDraweeView (Fresco is not initialized by the app and its image pipeline is native code): only the members this app calls.
// An ImageView that shows the image of the controller set on it.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.attach(this);
        }
    }

    public DraweeController getController() {
        return controller;
    }
}
