package com.drarovan.android.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.drarovan.android.recyclerview.LoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. When every permission is already granted the callback's onStart runs
 * at once; otherwise the missing ones are requested and the activity's onRequestPermissionsResult
 * gets the answer under the given request code. Below Android 6 permissions come with the install,
 * so onFinish runs. onError is told when there is no activity to ask from.
 */
public class PermissionManager {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static PermissionManager instance;

    private PermissionManager() { }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void requestPermission(Activity activity, String permission, int requestCode, String name, LoadCallback callback) {
        requestPermissions(activity, new String[]{permission}, requestCode, new String[]{name}, callback);
    }

    /**
     * callback must not be null: it is called even when activity is null. names only feed the
     * error message.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String[] names, LoadCallback callback) {
        if (activity == null) {
            callback.onError("No screen to ask for " + String.join(", ", names) + " permission");
            return;
        }
        // Below Android 6 the permissions count as held, but onFinish runs instead of onStart, so
        // callers must treat both as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onFinish();
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array counts as all granted.
        if (missing.isEmpty()) {
            callback.onStart();
        } else {
            // Only the ungranted ones are asked for, so onRequestPermissionsResult sees just
            // these. No callback method runs on this path.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}
