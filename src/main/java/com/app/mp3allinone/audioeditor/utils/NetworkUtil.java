package com.app.mp3allinone.audioeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public final class NetworkUtil {

    /**
     * True when Wi-Fi or mobile data is connected or still connecting. Every other state counts as
     * offline, and Wi-Fi is checked first.
     */
    public static final boolean isOnline(final Activity activity) {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService( Context.CONNECTIVITY_SERVICE);

        State gprs = connManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE).getState();
        State wifi = connManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI).getState();

        if ( wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING ) {
            return true;
        }

        if ( gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING ) {
            return true;
        }

        return false;
    }

}
