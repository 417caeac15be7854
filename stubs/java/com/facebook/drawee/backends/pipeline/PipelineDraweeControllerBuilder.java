// Stand-in for Fresco's PipelineDraweeControllerBuilder (Fresco is not initialized by the app and its image pipeline is native code): only the members this app calls.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

public class PipelineDraweeControllerBuilder {
    private Uri uri;
    private ControllerListener<? super ImageInfo> listener;

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(String uri) {
        return setUri(uri == null ? null : Uri.parse(uri));
    }

    /** Glide plays animated GIFs on its own, so there is nothing to switch on. */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        return this;
    }

    /** Each build makes a new controller; the old one holds nothing to reuse. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<? super ImageInfo> listener) {
        this.listener = listener;
        return this;
    }

    public AbstractDraweeController build() {
        return new AbstractDraweeController(uri, listener);
    }
}
