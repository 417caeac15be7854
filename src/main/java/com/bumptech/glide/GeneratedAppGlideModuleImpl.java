/*
 * Forwards each configuration hook Glide asks of its app module to one MyGlideAppModule instance.
 * It also supplies a request-manager factory, so every RequestManager Glide builds through it is a
 * GlideRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.drarovan.android.utilities.GlideRequestManager;
import com.drarovan.android.utilities.MyGlideAppModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor (com.github.bumptech.glide:compiler) generates for the app's
 * {@code @GlideModule} {@link MyGlideAppModule}; written by hand because the build runs no annotation
 * processor. Glide looks this class up by name, then uses the module and {@link GlideRequestManager}.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The one app module instance; applyOptions, registerComponents and isManifestParsingEnabled
     * all delegate to it.
     */
    private final MyGlideAppModule appGlideModule = new MyGlideAppModule();

    GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whether Glide also reads modules from the manifest is left to the app module.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No module classes are excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call returns a new factory; its build passes all four arguments unchanged to
        // GlideRequestManager's constructor.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
