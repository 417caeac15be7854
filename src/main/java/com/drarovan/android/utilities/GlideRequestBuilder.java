package com.drarovan.android.utilities;

import android.content.Context;

/**
 * Request builder whose chained calls return this type instead of the base builder type.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> implements Cloneable {
    /**
     * Package-private, so builders come from GlideRequestManager.typedAs.
     */
    GlideRequestBuilder(com.bumptech.glide.e_2 glide, com.bumptech.glide.l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Base-typed overrides delegate to typed versions so chained calls keep returning this
     * subclass.
     */
    @Override
    public com.bumptech.glide.k a(com.bumptech.glide.f.d_2 listener) {
        return typedWithListener(listener);
    }

    @Override
    public com.bumptech.glide.k a(com.bumptech.glide.f.e_2 options) {
        return typedWithOptions(options);
    }

    @Override
    public com.bumptech.glide.k a(com.bumptech.glide.m handler) {
        return typedWithHandler(handler);
    }

    @Override
    public com.bumptech.glide.k a(Integer integer) {
        return typedFromInteger(integer);
    }

    @Override
    public com.bumptech.glide.k a(Object o) {
        return typedFromObject(o);
    }

    @Override
    public com.bumptech.glide.k a(String string) {
        return typedFromString(string);
    }

    @Override
    public com.bumptech.glide.k b() {
        return typedCopy();
    }

    /**
     * Each cast assumes the base call returns a builder of this runtime class.
     */
    public GlideRequestBuilder<TranscodeType> typedWithListener(com.bumptech.glide.f.d_2<TranscodeType> listener) {
        return (GlideRequestBuilder) super.a(listener);
    }

    public GlideRequestBuilder<TranscodeType> typedWithOptions(com.bumptech.glide.f.e_2 options) {
        return (GlideRequestBuilder) super.a(options);
    }

    public GlideRequestBuilder<TranscodeType> typedWithHandler(com.bumptech.glide.m<?, ? super TranscodeType> handler) {
        return (GlideRequestBuilder) super.a(handler);
    }

    public GlideRequestBuilder<TranscodeType> typedFromInteger(Integer integer) {
        return (GlideRequestBuilder) super.a(integer);
    }

    public GlideRequestBuilder<TranscodeType> typedFromObject(Object o) {
        return (GlideRequestBuilder) super.a(o);
    }

    public GlideRequestBuilder<TranscodeType> typedFromString(String string) {
        return (GlideRequestBuilder) super.a(string);
    }

    public GlideRequestBuilder<TranscodeType> typedCopy() {
        return (GlideRequestBuilder) super.b();
    }

    /**
     * Cloning goes through typedCopy so the copy stays a GlideRequestBuilder.
     */
    @Override
    public Object clone() {
        return typedCopy();
    }
}
