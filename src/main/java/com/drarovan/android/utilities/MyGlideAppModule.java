package com.drarovan.android.utilities;

import android.content.Context;

import com.bumptech.glide.annotation.GlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Glide module that loads images through an OkHttp client with longer timeouts.
 */
@GlideModule
public class MyGlideAppModule extends com.bumptech.glide.module.AppGlideModule {

    /**
     * Gives Glide an OkHttp client with 60-second connect and read timeouts, and registers it as
     * the loader for GlideUrl models.
     */
    @Override
   public void registerComponents(Context context, com.bumptech.glide.Glide glide, com.bumptech.glide.Registry registry) {
        // OkHttp client with 60 second timeouts
        okhttp3.OkHttpClient okHttpClient = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .build();

        // Route Glide's URL loading through the OkHttp client
        com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory factory =
                new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(okHttpClient);
        // Replaces Glide's default loader for GlideUrl models with one backed by the OkHttp client.
        glide.getRegistry().replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, factory);
    }

}
