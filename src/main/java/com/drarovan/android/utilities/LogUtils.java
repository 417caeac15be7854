package com.drarovan.android.utilities;

import android.util.Log;

/**
 * Static helpers that pass a tag and text to android.util.Log at error or debug level.
 */
public class LogUtils {

    public static void logError(String tag, String logText) {
        Log.e(tag, logText);
    }

    public static void logDebug(String tag, String logText){
        Log.d(tag, logText);
    }
}
