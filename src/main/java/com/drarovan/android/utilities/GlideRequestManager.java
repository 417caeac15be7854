/*
 * A subclass of Glide's RequestManager that makes the builders it creates GlideRequestBuilders and
 * the options it stores GlideOptions. as routes to typedAs, which constructs the typed builder
 * directly. The load, asBitmap and asDrawable overrides call the superclass and cast its result,
 * so those casts hold only if the superclass builds its builders through the overridden as.
 */
package com.drarovan.android.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Request manager that hands out {@link GlideRequestBuilder} instances and applies {@link GlideOptions}.
 */
public class GlideRequestManager extends com.bumptech.glide.RequestManager {
    public GlideRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> com.bumptech.glide.RequestBuilder<ResourceType> as(Class<ResourceType> clazz) {
        return typedAs(clazz);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<Drawable> load(Integer integer) {
        return typedFromInteger(integer);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<Drawable> load(String string) {
        return typedFromString(string);
    }

    /**
     * Options that are already GlideOptions pass through unchanged; any other RequestOptions are
     * copied into a new GlideOptions through apply.
     */
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        // wrap plain options so that later calls keep the typed options class
        super.setRequestOptions(!(options instanceof GlideOptions) ? new GlideOptions().typedWithOptions(options) : options);
    }

    public GlideRequestBuilder<Drawable> typedFromInteger(Integer integer) {
        // The Drawable builder comes from super.load and is cast to the typed builder.
        return (GlideRequestBuilder) super.load(integer);
    }

    public GlideRequestBuilder<Drawable> typedFromString(String string) {
        return (GlideRequestBuilder) super.load(string);
    }

    /**
     * Builds the typed builder directly instead of the base one, reusing this manager's glide and context
     * fields.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> typedAs(Class<ResourceType> clazz) {
        // glide and context are fields inherited from the superclass; this manager is passed in as
        // the builder's request manager.
        return new GlideRequestBuilder<>(glide, this, clazz, context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<Bitmap> asBitmap() {
        return typedBitmap();
    }

    @Override
    public com.bumptech.glide.RequestBuilder<Drawable> asDrawable() {
        return typedDrawable();
    }

    public GlideRequestBuilder<Bitmap> typedBitmap() {
        // The cast depends on super.asBitmap obtaining its builder through the overridden as.
        return (GlideRequestBuilder) super.asBitmap();
    }

    public GlideRequestBuilder<Drawable> typedDrawable() {
        return (GlideRequestBuilder) super.asDrawable();
    }
}
