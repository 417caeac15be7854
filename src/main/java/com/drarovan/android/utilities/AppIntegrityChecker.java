package com.drarovan.android.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks that the running code is this app as installed: the context belongs to the app's own
 * package and that package is installed on the device.
 */
public class AppIntegrityChecker {

    private static final String APP_PACKAGE = "com.drarovan.android";

    /**
     * Created lazily without locking. The object holds no state, and only the checks themselves
     * are used.
     */
    private static AppIntegrityChecker instance;

    private AppIntegrityChecker() { }

    public static AppIntegrityChecker getInstance() {
        if (instance == null) {
            instance = new AppIntegrityChecker();
        }
        return instance;
    }

    public boolean isValid(Context context) {
        // A context from any other package fails here, before the package manager is asked at all.
        if (context == null || !APP_PACKAGE.equals(context.getPackageName())) {
            return false;
        }
        try {
            // Flag 0 requests no extra package data. Only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
