package com.drarovan.android.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Request manager that hands out {@link GlideRequestBuilder} instances and applies {@link GlideOptions}.
 */
public class GlideRequestManager extends com.bumptech.glide.l {
    public GlideRequestManager(com.bumptech.glide.e_2 glide, com.bumptech.glide.c.h lifecycle, com.bumptech.glide.c.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Routes the base entry points through the typed builders so callers get GlideRequestBuilder
     * instances.
     */
    @Override
    public com.bumptech.glide.k a(Class clazz) {
        return typedAs(clazz);
    }

    @Override
    public com.bumptech.glide.k a(Integer integer) {
        return typedFromInteger(integer);
    }

    @Override
    public com.bumptech.glide.k a(String string) {
        return typedFromString(string);
    }

    @Override
    protected void a(com.bumptech.glide.f.e_2 options) {
        // wrap plain options so that later calls keep the typed options class
        super.a(!(options instanceof GlideOptions) ? new GlideOptions().typedWithOptions(options) : options);
    }

    /**
     * Integer and string loads decode to Drawable by default.
     */
    public GlideRequestBuilder<Drawable> typedFromInteger(Integer integer) {
        return (GlideRequestBuilder) super.a(integer);
    }

    public GlideRequestBuilder<Drawable> typedFromString(String string) {
        return (GlideRequestBuilder) super.a(string);
    }

    /**
     * Builds the typed builder directly instead of the base one, reusing this manager's a and b
     * fields.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> typedAs(Class<ResourceType> clazz) {
        return new GlideRequestBuilder<>(a, this, clazz, b);
    }

    @Override
    public com.bumptech.glide.k f() {
        return typedBitmap();
    }

    @Override
    public com.bumptech.glide.k g() {
        return typedDrawable();
    }

    /**
     * The casts depend on the base methods creating builders through typedAs.
     */
    public GlideRequestBuilder<Bitmap> typedBitmap() {
        return (GlideRequestBuilder) super.f();
    }

    public GlideRequestBuilder<Drawable> typedDrawable() {
        return (GlideRequestBuilder) super.g();
    }
}
