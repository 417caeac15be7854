package com.drarovan.android.utilities;

import android.graphics.Bitmap;

/**
 * Request options whose chained calls return this type instead of the base options type.
 */
public final class GlideOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    /**
     * Each typed method calls the matching base method and casts, so chained calls keep this
     * subclass as their type.
     */
    public final GlideOptions typedCopy() {
        return (GlideOptions) super.clone();
    }

    public final GlideOptions typedD() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    public final GlideOptions typedE() {
        return (GlideOptions) super.centerCrop();
    }

    public final GlideOptions typedF() {
        return (GlideOptions) super.optionalFitCenter();
    }

    public final GlideOptions typedG() {
        return (GlideOptions) super.fitCenter();
    }

    public final GlideOptions typedH() {
        return (GlideOptions) super.optionalCenterInside();
    }

    public final GlideOptions typedI() {
        return (GlideOptions) super.circleCrop();
    }

    public final GlideOptions typedJ() {
        return (GlideOptions) super.dontAnimate();
    }

    public final GlideOptions typedK() {
        return (GlideOptions) super.lock();
    }

    public final GlideOptions typedL() {
        return (GlideOptions) super.autoClone();
    }

    /**
     * Overrides of the base methods route through the typed versions so callers holding the base
     * type still get a GlideOptions back.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions clone() {
        return typedCopy();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions sizeMultiplier(float factor) {
        return typedWithFactor(factor);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(int value) {
        return typedWithInt(value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions override(int width, int height) {
        return typedWithSize(width, height);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions apply(com.bumptech.glide.request.RequestOptions options) {
        return typedWithOptions(options);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions priority(com.bumptech.glide.Priority level) {
        return typedWithLevel(level);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return typedWithStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        return typedWithOption(option, value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transform) {
        return typedWithBitmapTransform(transform);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return typedWithFlag(flag);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions error(int value) {
        return typedWithSecondInt(value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy setting) {
        return typedWithLoadSetting(setting);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions signature(com.bumptech.glide.load.Key key) {
        return typedWithKey(key);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions decode(Class<?> clazz) {
        return typedWithClass(clazz);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions skipMemoryCache(boolean flag) {
        return typedWithSecondFlag(flag);
    }

    /**
     * The casts rely on the base methods returning this instance or a copy of the same runtime
     * class.
     */
    public final GlideOptions typedWithFactor(float factor) {
        return (GlideOptions) super.sizeMultiplier(factor);
    }

    public final GlideOptions typedWithSize(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    public final GlideOptions typedWithOptions(com.bumptech.glide.request.RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    public final GlideOptions typedWithLevel(com.bumptech.glide.Priority level) {
        return (GlideOptions) super.priority(level);
    }

    public final GlideOptions typedWithStrategy(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    /**
     * The generic type ties the value to the option's declared type at compile time.
     */
    public final <T> GlideOptions typedWithOption(com.bumptech.glide.load.Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    public final GlideOptions typedWithBitmapTransform(com.bumptech.glide.load.Transformation<Bitmap> transform) {
        return (GlideOptions) super.transform(transform);
    }

    public final GlideOptions typedWithInt(int value) {
        return (GlideOptions) super.placeholder(value);
    }

    public final GlideOptions typedWithLoadSetting(com.bumptech.glide.load.engine.DiskCacheStrategy setting) {
        return (GlideOptions) super.diskCacheStrategy(setting);
    }

    public final GlideOptions typedWithKey(com.bumptech.glide.load.Key key) {
        return (GlideOptions) super.signature(key);
    }

    public final GlideOptions typedWithClass(Class<?> clazz) {
        return (GlideOptions) super.decode(clazz);
    }

    public final GlideOptions typedWithFlag(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterCrop() {
        return typedD();
    }

    public final GlideOptions typedWithSecondInt(int value) {
        return (GlideOptions) super.error(value);
    }

    public final GlideOptions typedWithSecondFlag(boolean flag) {
        return (GlideOptions) super.skipMemoryCache(flag);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions centerCrop() {
        return typedE();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalFitCenter() {
        return typedF();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions fitCenter() {
        return typedG();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterInside() {
        return typedH();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions circleCrop() {
        return typedI();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions dontAnimate() {
        return typedJ();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions lock() {
        return typedK();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions autoClone() {
        return typedL();
    }
}
