/*
 * A subclass of Glide's RequestBuilder that keeps the GlideRequestBuilder type through chained
 * listener, options, transition, load and clone calls. Each overridden base method forwards to a
 * typed method, which calls the superclass method and casts the result. Instances are built by
 * GlideRequestManager.typedAs.
 */
package com.drarovan.android.utilities;

import android.content.Context;

/**
 * Request builder whose chained calls return this type instead of the base builder type.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only code in this package, such as GlideRequestManager, can construct
     * it.
     */
    GlideRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        // Typed methods call super.X rather than X, because X is overridden to call the typed
        // method and would otherwise recurse.
        return typedWithListener(listener);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> apply(com.bumptech.glide.request.RequestOptions options) {
        return typedWithOptions(options);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> handler) {
        return typedWithHandler(handler);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> load(Integer integer) {
        return typedFromInteger(integer);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> load(Object o) {
        // Overloads are picked by the argument's static type at compile time: load("url") takes
        // the String overload and load(someObject) takes this one.
        return typedFromObject(o);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> load(String string) {
        return typedFromString(string);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return typedCopy();
    }

    public GlideRequestBuilder<TranscodeType> typedWithListener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        // The raw cast is unchecked; it succeeds only when the superclass returns an object whose
        // runtime class is GlideRequestBuilder.
        return (GlideRequestBuilder) super.listener(listener);
    }

    public GlideRequestBuilder<TranscodeType> typedWithOptions(com.bumptech.glide.request.RequestOptions options) {
        return (GlideRequestBuilder) super.apply(options);
    }

    public GlideRequestBuilder<TranscodeType> typedWithHandler(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> handler) {
        return (GlideRequestBuilder) super.transition(handler);
    }

    public GlideRequestBuilder<TranscodeType> typedFromInteger(Integer integer) {
        return (GlideRequestBuilder) super.load(integer);
    }

    public GlideRequestBuilder<TranscodeType> typedFromObject(Object o) {
        return (GlideRequestBuilder) super.load(o);
    }

    public GlideRequestBuilder<TranscodeType> typedFromString(String string) {
        return (GlideRequestBuilder) super.load(string);
    }

    public GlideRequestBuilder<TranscodeType> typedCopy() {
        return (GlideRequestBuilder) super.clone();
    }
}
