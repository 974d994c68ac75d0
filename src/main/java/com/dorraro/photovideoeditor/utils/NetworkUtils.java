/*
 * Reports whether the active network is present, available and connected, using
 * ConnectivityManager.getActiveNetworkInfo().
 */
package com.dorraro.photovideoeditor.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {
    // a missing context counts as connected
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means there is no default network, so the result is false;
            // getActiveNetworkInfo is queried up to three times.
            if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable() || !cm.getActiveNetworkInfo().isConnected()) {
                return false;
            }
            return true;
        }
        return true;
    }
}
