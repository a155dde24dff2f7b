/*
 * Reports whether Wi-Fi or mobile data is connected or connecting, using the network info for each
 * type.
 */
package com.app.mp3allinone.audioeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public final class NetworkUtil {

    public static final boolean isOnline(final Activity activity) {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService( Context.CONNECTIVITY_SERVICE);

        // A device without one of the radios (a Wi-Fi-only tablet) has no info for it.
        NetworkInfo gprsInfo = connManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI);
        State gprs = gprsInfo == null ? null : gprsInfo.getState();
        State wifi = wifiInfo == null ? null : wifiInfo.getState();

        // CONNECTING counts as online; a null state from a missing radio matches neither check, so
        // a device with no radios reports false.
        if ( wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING ) {
            return true;
        }

        // Mobile data is consulted only when Wi-Fi is neither connected nor connecting.
        if ( gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING ) {
            return true;
        }

        return false;
    }

}
