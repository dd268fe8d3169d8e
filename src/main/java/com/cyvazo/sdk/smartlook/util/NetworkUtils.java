package com.cyvazo.sdk.smartlook.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks for the upload policy.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHelper.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as not on Wi-Fi.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        // Only TYPE_WIFI passes, so mobile and Ethernet networks give false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
