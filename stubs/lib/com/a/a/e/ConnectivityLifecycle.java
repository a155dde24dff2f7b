/*
 * Stand-in for Glide 3's ConnectivityMonitor interface (com.a.a.e): a lifecycle listener that watches
 * the network and tells its Listener when the connection changes.
 */
package com.a.a.e;

public interface ConnectivityLifecycle extends LifecycleListener {

    interface Listener {
        void onConnectivityChanged(boolean isConnected);
    }
}
