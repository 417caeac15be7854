package com.drarovan.android.utilities;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Glide module that loads images through an OkHttp client with longer timeouts.
 */
public class MyGlideAppModule extends com.bumptech.glide.d.a_2 {

    /**
     * Gives Glide an OkHttp client with 60-second connect and read timeouts, and registers it as
     * the loader for model class g.
     */
    @Override
   public void a(Context context, com.bumptech.glide.e_2 builder, com.bumptech.glide.j registry) {
        // OkHttp client with 60 second timeouts
        okhttp3.x okHttpClient = new okhttp3.x.a_2()
                .a(60L, TimeUnit.SECONDS)
                .b(60L, TimeUnit.SECONDS)
                .a();

        // Route Glide's URL loading through the OkHttp client
        com.bumptech.glide.integration.okhttp3.c_2.a_2 factory =
                new com.bumptech.glide.integration.okhttp3.c_2.a_2(okHttpClient);
        // Replaces Glide's default loader for g models with one backed by the OkHttp client.
        builder.h().b(com.bumptech.glide.load.c.g.class, InputStream.class, factory);
    }

}
