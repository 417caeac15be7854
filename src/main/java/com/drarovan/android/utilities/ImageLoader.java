/*
 * Starts Glide loads of drawable resources or URLs into image views, and each method is a variant
 * of one request chain that differs in placeholder, error drawable and cropping. Every method
 * returns without loading when the context is null or is an Activity that has been destroyed,
 * because Glide.with rejects a destroyed Activity. All requests keep source data in the disk cache
 * and allow the memory cache. Two variants rewrite the URL through ImageHelper's insertPathSegment
 * first.
 */
package com.drarovan.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {

    //Singleton
    private static ImageLoader instance = null;

    private ImageLoader() { }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }

        return instance;
    }


    public void loadResourceWithSize(Context context, int resourceId, int placeHolder, int errorHolder, ImageView target) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        // placeHolder shows while the resource loads, and errorHolder shows if the load fails.
        com.bumptech.glide.Glide.with(context)
                .load(resourceId)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .placeholder(placeHolder)
                        .dontAnimate()
                        .error(errorHolder)
                        .skipMemoryCache(false)

                ).into(target);
    }

    /**
     * The model is an empty string, not a resource or a URL. errorHolder is passed only as the
     * placeholder, and no error drawable is set.
     */
    public void loadResource(Context context, int errorHolder, ImageView target) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        com.bumptech.glide.Glide.with(context)
                .load("")
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .placeholder(errorHolder)
                        .dontAnimate()

                        .skipMemoryCache(false)

                ).into(target);
    }
    public void loadUrlWithSize(Context context, String url, int placeHolder, int errorHolder, ImageView target) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        // DiskCacheStrategy.DATA stores the fetched source bytes rather than the transformed
        // result, so later loads of the same URL with other options can reuse the download.
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .placeholder(placeHolder)
                        .dontAnimate()
                        .error(errorHolder)
                        .skipMemoryCache(false)
                ).into(target);
    }

    /**
     * The URL is rewritten only when it is non-null and both strings are non-empty. insert must be
     * non-null whenever url is, because isEmpty is called on it. defaultResId shows while loading
     * and errorHolder shows on failure.
     */
    public void loadUrlWithInsert(Context context, String url, int defaultResId, int errorHolder, ImageView target,String insert) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        if (url!=null) {
            if (!insert.isEmpty() && !url.isEmpty()) {

                url = ImageHelper.getInstance().insertPathSegment(url, insert);
            }
        }
        // The same chain as loadUrlWithSize, with two extra options applied after dontAnimate().
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .placeholder(defaultResId)
                        .dontAnimate()
                        .circleCrop()
                        .centerCrop()
                        .error(errorHolder)
                        .skipMemoryCache(false))
                .into(target);
    }

    /**
     * This is the bare variant, with no placeholder or error drawable set.
     */
    public void loadUrl(Context context, String url, ImageView target) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .dontAnimate()
                        .skipMemoryCache(false)
                ).into(target);
    }

    /**
     * Unlike loadUrlWithInsert, url is not null-checked, so both url and insert must be non-null,
     * because isEmpty is called on each before the request starts.
     */
    public void loadUrlWithInsertDefault(Context context, String url, ImageView target,String insert) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        if (!insert.isEmpty() && !url.isEmpty()) {

            url = ImageHelper.getInstance().insertPathSegment(url, insert);
        }
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .dontAnimate()
                        .skipMemoryCache(false)
                ).into(target);
    }

    /**
     * Same request as loadUrl, but with a drawable resource id as the model.
     */
    public void loadResourceSimple(Context context, int resourceId, ImageView target) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        com.bumptech.glide.Glide.with(context)
                .load(resourceId)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .dontAnimate()
                        .skipMemoryCache(false)

                ).into(target);
    }


    /**
     * Builds the same request as loadUrlWithSize: placeHolder while loading, errorHolder on
     * failure.
     */
    public void loadUrlWithPlaceholder(Context context, String imgUrl, int placeHolder, int errorHolder, ImageView target) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        com.bumptech.glide.Glide.with(context)
                .load(imgUrl)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .placeholder(placeHolder)
                        .dontAnimate()
                        .error(errorHolder)
                        .skipMemoryCache(false)
                ).into(target);
    }



}
