package com.bumptech.glide.manager;

/**
 * An interface for listening to lifecycle events (start, stop, destroy).
 */
public interface LifecycleListener {

    /**
     * Callback for when {@link android.app.Activity#onStart()} or
     * {@link android.app.Fragment#onStart()} is called.
     */
    void onStart();

    /**
     * Callback for when {@link android.app.Activity#onStop()} or
     * {@link android.app.Fragment#onStop()} is called.
     */
    void onStop();

    /**
     * Callback for when {@link android.app.Activity#onDestroy()} or
     * {@link android.app.Fragment#onDestroy()} is called.
     */
    void onDestroy();
}
