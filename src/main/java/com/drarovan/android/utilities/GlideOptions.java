/*
 * A subclass of Glide's RequestOptions whose chained setters keep the GlideOptions type. Each
 * typed method calls the superclass method and casts the result to GlideOptions, and each
 * overridden base method forwards to its typed twin, so both entry points run one path. Each cast
 * succeeds only when the superclass hands back an object whose runtime class is GlideOptions, such
 * as this instance or a clone of it; anything else throws ClassCastException.
 */
package com.drarovan.android.utilities;

import android.graphics.Bitmap;

/**
 * Request options whose chained calls return this type instead of the base options type.
 */
public final class GlideOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    public final GlideOptions typedCopy() {
        // This must call super.clone(), not clone(): clone() is overridden below to call
        // typedCopy, so calling it here would recurse without end. Object-based cloning keeps the
        // runtime class, so the copy is a GlideOptions.
        return (GlideOptions) super.clone();
    }

    public final GlideOptions typedOptionalCenterCrop() {
        // Every typed method calls super, for the same reason: the unqualified method is
        // overridden to call back into its typed twin.
        return (GlideOptions) super.optionalCenterCrop();
    }

    public final GlideOptions typedCenterCrop() {
        return (GlideOptions) super.centerCrop();
    }

    public final GlideOptions typedOptionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    public final GlideOptions typedFitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    public final GlideOptions typedOptionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    public final GlideOptions typedCircleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    public final GlideOptions typedDontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    public final GlideOptions typedLock() {
        // lock and autoClone follow the same cast-and-return pattern as the setters.
        return (GlideOptions) super.lock();
    }

    public final GlideOptions typedAutoClone() {
        return (GlideOptions) super.autoClone();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions clone() {
        // The declared return type stays the base type, but the object returned is the
        // GlideOptions copy.
        return typedCopy();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions sizeMultiplier(float factor) {
        return typedSizeMultiplier(factor);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(int value) {
        return typedPlaceholder(value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions override(int width, int height) {
        return typedOverride(width, height);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions apply(com.bumptech.glide.request.RequestOptions options) {
        // Some pairs change names: apply forwards to typedWithOptions and clone forwards to
        // typedCopy.
        return typedWithOptions(options);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions priority(com.bumptech.glide.Priority level) {
        return typedPriority(level);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return typedDownsample(strategy);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        // This override takes a raw Option, so the call to the generic typedSet uses an unchecked
        // conversion and does not check that value matches the option's type.
        return typedSet(option, value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transform) {
        // Only Bitmap transformations are covered by this typed pair.
        return typedTransform(transform);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return typedUseUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions error(int value) {
        return typedError(value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy setting) {
        return typedDiskCacheStrategy(setting);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions signature(com.bumptech.glide.load.Key key) {
        return typedSignature(key);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions decode(Class<?> clazz) {
        // Forwards the resource class to decode, with the same cast as the others.
        return typedDecode(clazz);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions skipMemoryCache(boolean flag) {
        return typedSkipMemoryCache(flag);
    }

    public final GlideOptions typedSizeMultiplier(float factor) {
        // This is the typed counterpart of sizeMultiplier; the factor is passed to the superclass
        // unchanged.
        return (GlideOptions) super.sizeMultiplier(factor);
    }

    public final GlideOptions typedOverride(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    public final GlideOptions typedWithOptions(com.bumptech.glide.request.RequestOptions options) {
        // Merges the given options into this object through super.apply, then returns this type.
        return (GlideOptions) super.apply(options);
    }

    public final GlideOptions typedPriority(com.bumptech.glide.Priority level) {
        return (GlideOptions) super.priority(level);
    }

    public final GlideOptions typedDownsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    public final <T> GlideOptions typedSet(com.bumptech.glide.load.Option<T> option, T value) {
        // Called directly, the type parameter ties the value to the option's type at compile time.
        return (GlideOptions) super.set(option, value);
    }

    public final GlideOptions typedTransform(com.bumptech.glide.load.Transformation<Bitmap> transform) {
        return (GlideOptions) super.transform(transform);
    }

    public final GlideOptions typedPlaceholder(int value) {
        return (GlideOptions) super.placeholder(value);
    }

    public final GlideOptions typedDiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy setting) {
        return (GlideOptions) super.diskCacheStrategy(setting);
    }

    public final GlideOptions typedSignature(com.bumptech.glide.load.Key key) {
        return (GlideOptions) super.signature(key);
    }

    public final GlideOptions typedDecode(Class<?> clazz) {
        return (GlideOptions) super.decode(clazz);
    }

    public final GlideOptions typedUseUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterCrop() {
        // The overrides from here down route the crop, fit, animation, lock and auto-clone calls
        // through their typed twins.
        return typedOptionalCenterCrop();
    }

    public final GlideOptions typedError(int value) {
        // This is the typed counterpart of error(int); the value is passed to the superclass
        // unchanged.
        return (GlideOptions) super.error(value);
    }

    public final GlideOptions typedSkipMemoryCache(boolean flag) {
        return (GlideOptions) super.skipMemoryCache(flag);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions centerCrop() {
        return typedCenterCrop();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalFitCenter() {
        return typedOptionalFitCenter();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions fitCenter() {
        return typedFitCenter();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterInside() {
        return typedOptionalCenterInside();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions circleCrop() {
        // circleCrop goes through typedCircleCrop and keeps the GlideOptions type in chains.
        return typedCircleCrop();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions dontAnimate() {
        return typedDontAnimate();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions lock() {
        return typedLock();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions autoClone() {
        // autoClone goes through typedAutoClone like the other overrides.
        return typedAutoClone();
    }
}
