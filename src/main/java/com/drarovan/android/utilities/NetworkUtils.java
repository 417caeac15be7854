/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, and
 * gets signal strength from WifiManager. Each check queries the system service again, so its
 * result describes the moment of the call. A missing service counts as not connected.
 */
package com.drarovan.android.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the device's connection state.
 */
public class NetworkUtils {

    private NetworkUtils() { }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means no active network or no service, and every caller treats it as disconnected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network is checked, so while Wi-Fi is active isMobileConnected returns
        // false even when mobile data is also up.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** True when the Wi-Fi signal is at least level 3 of 5. */
    public static boolean hasStrongWifiSignal(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getConnectionInfo() == null) {
            return false;
        }
        // The RSSI is bucketed into levels 0 to 4, so only the top two levels pass.
        return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5) >= 3;
    }
}
