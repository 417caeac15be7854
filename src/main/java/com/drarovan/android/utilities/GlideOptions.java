package com.drarovan.android.utilities;

import android.graphics.Bitmap;

/**
 * Request options whose chained calls return this type instead of the base options type.
 */
public final class GlideOptions extends com.bumptech.glide.f.e_2 implements Cloneable {
    /**
     * Each typed method calls the matching base method and casts, so chained calls keep this
     * subclass as their type.
     */
    public final GlideOptions typedCopy() {
        return (GlideOptions) super.a();
    }

    public final GlideOptions typedD() {
        return (GlideOptions) super.d();
    }

    public final GlideOptions typedE() {
        return (GlideOptions) super.e();
    }

    public final GlideOptions typedF() {
        return (GlideOptions) super.f();
    }

    public final GlideOptions typedG() {
        return (GlideOptions) super.g();
    }

    public final GlideOptions typedH() {
        return (GlideOptions) super.h();
    }

    public final GlideOptions typedI() {
        return (GlideOptions) super.i();
    }

    public final GlideOptions typedJ() {
        return (GlideOptions) super.j();
    }

    public final GlideOptions typedK() {
        return (GlideOptions) super.k();
    }

    public final GlideOptions typedL() {
        return (GlideOptions) super.l();
    }

    /**
     * Overrides of the base methods route through the typed versions so callers holding the base
     * type still get a GlideOptions back.
     */
    @Override
    public com.bumptech.glide.f.e_2 a() {
        return typedCopy();
    }

    @Override
    public com.bumptech.glide.f.e_2 a(float factor) {
        return typedWithFactor(factor);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(int value) {
        return typedWithInt(value);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(int width, int height) {
        return typedWithSize(width, height);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.f.e_2 options) {
        return typedWithOptions(options);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.i level) {
        return typedWithLevel(level);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.load.d.a.j strategy) {
        return typedWithStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.load.h option, Object value) {
        return typedWithOption(option, value);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.load.l transform) {
        return typedWithBitmapTransform(transform);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(boolean flag) {
        return typedWithFlag(flag);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(int value) {
        return typedWithSecondInt(value);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(com.bumptech.glide.load.b.i setting) {
        return typedWithLoadSetting(setting);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(com.bumptech.glide.load.g key) {
        return typedWithKey(key);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(Class clazz) {
        return typedWithClass(clazz);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(boolean flag) {
        return typedWithSecondFlag(flag);
    }

    /**
     * The casts rely on the base methods returning this instance or a copy of the same runtime
     * class.
     */
    public final GlideOptions typedWithFactor(float factor) {
        return (GlideOptions) super.a(factor);
    }

    public final GlideOptions typedWithSize(int width, int height) {
        return (GlideOptions) super.a(width, height);
    }

    public final GlideOptions typedWithOptions(com.bumptech.glide.f.e_2 options) {
        return (GlideOptions) super.a(options);
    }

    public final GlideOptions typedWithLevel(com.bumptech.glide.i level) {
        return (GlideOptions) super.a(level);
    }

    public final GlideOptions typedWithStrategy(com.bumptech.glide.load.d.a.j strategy) {
        return (GlideOptions) super.a(strategy);
    }

    /**
     * The generic type ties the value to the option's declared type at compile time.
     */
    public final <T> GlideOptions typedWithOption(com.bumptech.glide.load.h<T> option, T value) {
        return (GlideOptions) super.a(option, value);
    }

    public final GlideOptions typedWithBitmapTransform(com.bumptech.glide.load.l<Bitmap> transform) {
        return (GlideOptions) super.a(transform);
    }

    public final GlideOptions typedWithInt(int value) {
        return (GlideOptions) super.a(value);
    }

    public final GlideOptions typedWithLoadSetting(com.bumptech.glide.load.b.i setting) {
        return (GlideOptions) super.b(setting);
    }

    public final GlideOptions typedWithKey(com.bumptech.glide.load.g key) {
        return (GlideOptions) super.b(key);
    }

    public final GlideOptions typedWithClass(Class<?> clazz) {
        return (GlideOptions) super.b(clazz);
    }

    public final GlideOptions typedWithFlag(boolean flag) {
        return (GlideOptions) super.a(flag);
    }

    /**
     * Cloning goes through typedCopy so the copy is a GlideOptions.
     */
    @Override
    public Object clone() {
        return typedCopy();
    }

    @Override
    public com.bumptech.glide.f.e_2 d() {
        return typedD();
    }

    public final GlideOptions typedWithSecondInt(int value) {
        return (GlideOptions) super.b(value);
    }

    public final GlideOptions typedWithSecondFlag(boolean flag) {
        return (GlideOptions) super.b(flag);
    }

    @Override
    public com.bumptech.glide.f.e_2 e() {
        return typedE();
    }

    @Override
    public com.bumptech.glide.f.e_2 f() {
        return typedF();
    }

    @Override
    public com.bumptech.glide.f.e_2 g() {
        return typedG();
    }

    @Override
    public com.bumptech.glide.f.e_2 h() {
        return typedH();
    }

    @Override
    public com.bumptech.glide.f.e_2 i() {
        return typedI();
    }

    @Override
    public com.bumptech.glide.f.e_2 j() {
        return typedJ();
    }

    @Override
    public com.bumptech.glide.f.e_2 k() {
        return typedK();
    }

    @Override
    public com.bumptech.glide.f.e_2 l() {
        return typedL();
    }
}
