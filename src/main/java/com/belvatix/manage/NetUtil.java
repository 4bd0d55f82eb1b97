/*
 * Reports the active network's ConnectivityManager type, or TYPE_NOT_CONNECTED.
 */
package com.belvatix.manage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetUtil {
    public static final int TYPE_NOT_CONNECTED = -1;

    /** The type of the connected network (ConnectivityManager.TYPE_*), or TYPE_NOT_CONNECTED. */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that exists but is not yet connected
        // all give TYPE_NOT_CONNECTED.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected())
            return info.getType();
        return TYPE_NOT_CONNECTED;
    }
}
