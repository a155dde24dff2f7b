/*
 * Reports changes in network connectivity to a listener. Between onStart and onStop it keeps a
 * receiver registered for CONNECTIVITY_ACTION broadcasts. It calls the listener only when the
 * connected state actually flips.
 */
package com.bumptech.glide.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A class for checking whether or not the device is currently connected.
 */
public final class ConnectivityMonitor implements ConnectivityLifecycle {
    final Listener listener;

    /**
     * Last known state, refreshed in onStart and on each broadcast.
     */
    boolean isConnected;

    private final Context applicationContext;
    private boolean registered;
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener hears only real transitions, so a repeated broadcast with an unchanged
            // state stays silent.
            boolean wasConnected = isConnected;
            isConnected = ConnectivityMonitor.isNetworkConnected(context);
            if (wasConnected != isConnected) {
                listener.onConnectivityChanged(isConnected);
            }
        }
    };

    public ConnectivityMonitor(Context context, Listener listener) {
        this.applicationContext = context.getApplicationContext();
        this.listener = listener;
    }

    static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as disconnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onStart() {
        // The registered flag makes repeated onStart or onStop calls harmless, since a second
        // registerReceiver or unregisterReceiver call is skipped.
        if (registered) {
            return;
        }

        // Sets the baseline before registering, so the first broadcast is compared with the
        // current state.
        isConnected = isNetworkConnected(applicationContext);
        applicationContext.registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    @Override
    public void onStop() {
        if (!registered) {
            return;
        }

        applicationContext.unregisterReceiver(connectivityReceiver);
        registered = false;
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }
}
