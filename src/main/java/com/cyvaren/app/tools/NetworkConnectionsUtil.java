package com.cyvaren.app.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system whether the device has a connected network right now.
 */
public class NetworkConnectionsUtil {

    /**
     * True when the active network is connected; false with no active network or no
     * ConnectivityManager.
     */
    public static boolean isConnected(Context context) {
        // With no ConnectivityManager the device is treated as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A connected network does not mean the server can be reached.
        return info != null && info.isConnected();
    }
}
