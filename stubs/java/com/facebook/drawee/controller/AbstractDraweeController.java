// Stand-in for Fresco's AbstractDraweeController (Fresco is not initialized by the app and its image pipeline is native code): only the members this app calls.
// Loads its URI into the view with Glide and reports the decoded size to the listener.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

public class AbstractDraweeController implements DraweeController {
    private final Uri uri;
    private final ControllerListener<? super ImageInfo> listener;

    public AbstractDraweeController(Uri uri, ControllerListener<? super ImageInfo> listener) {
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    public void attach(ImageView view) {
        // The id given to the listener is the URI text, whereas Fresco passes the controller's own
        // id; the image loads through Glide rather than Fresco's pipeline.
        final String id = String.valueOf(uri);
        Glide.with(view.getContext()).load(uri).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onFailure(id, e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onFinalImageSet(id, new ImageInfo() {
                        @Override
                        public int getWidth() {
                            return resource.getIntrinsicWidth();
                        }

                        @Override
                        public int getHeight() {
                            return resource.getIntrinsicHeight();
                        }
                    }, resource instanceof Animatable ? (Animatable) resource : null);
                }
                return false;
            }
        }).into(view);
    }
}
