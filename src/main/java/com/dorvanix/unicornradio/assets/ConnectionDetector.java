/*
 * Checks network connectivity through the system ConnectivityManager, in a single static call that
 * keeps no state.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    /**
     * True when the device has an active, connected network.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device is treated as offline, not as an error.
        if (cm == null)
            return false;
        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        return activeNet != null && activeNet.isConnected();
    }
}
