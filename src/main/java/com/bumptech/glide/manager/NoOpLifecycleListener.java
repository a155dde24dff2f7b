package com.bumptech.glide.manager;

/**
 * An empty implementation of the {@link ConnectivityLifecycle} interface.
 */
public final class NoOpLifecycleListener implements ConnectivityLifecycle {

    /**
     * All three callbacks ignore their event, so they may arrive in any order or repeatedly.
     */
    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }
}
