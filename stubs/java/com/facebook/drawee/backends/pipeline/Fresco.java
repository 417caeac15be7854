// Stand-in for Fresco's Fresco entry point (Fresco is not initialized by the app and its image pipeline is native code): only the members this app calls.
package com.facebook.drawee.backends.pipeline;

public class Fresco {

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
