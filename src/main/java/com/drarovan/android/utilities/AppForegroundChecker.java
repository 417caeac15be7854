/*
 * Lazily created single instance. It reports the app as foreground when any running process with
 * the app's uid has foreground importance.
 */
package com.drarovan.android.utilities;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppForegroundChecker {
    private static AppForegroundChecker instance;

    private AppForegroundChecker() {}

    public static AppForegroundChecker getInstance() {
        if (instance == null) {
            instance = new AppForegroundChecker();
        }
        return instance;
    }

    public boolean isAppInForeground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : tasks) {

            // Matching on uid covers every process of the app, not only the caller's own.
            if (runningAppProcessInfo.uid == context.getApplicationInfo().uid) {
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

}
