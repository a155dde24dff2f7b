/*
 * Stand-in for Glide 3's ConnectivityMonitor interface (com.bumptech.glide.manager): a lifecycle listener
 * that watches the network and tells its Listener when the connection changes.
 */
package com.bumptech.glide.manager;

public interface ConnectivityLifecycle extends LifecycleListener {

    interface Listener {
        void onConnectivityChanged(boolean isConnected);
    }
}
