package com.bumptech.glide.manager;

import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps weakly held lifecycle listeners and forwards start, stop and destroy events to them.
 */
final class RequestTracker implements LifecycleListenerRegistry {
    /**
     * Backed by a WeakHashMap, so the set never keeps a listener alive; one that nothing else
     * references drops out on its own.
     */
    private final Set<LifecycleListener> lifecycleListeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean destroyed;
    private boolean started;

    @Override
    public void addListener(LifecycleListener listener) {
        // A listener added late is told the current state at once, and destroyed takes precedence
        // over started.
        lifecycleListeners.add(listener);
        if (destroyed) {
            listener.onDestroy();
        } else if (started) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void onStart() {
        started = true;
        // Iterates Util.getSnapshot(lifecycleListeners) rather than the live set, which a callback
        // that adds a listener would change mid-loop.
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onStart();
        }
    }

    void onStop() {
        started = false;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onStop();
        }
    }

    void onDestroy() {
        destroyed = true;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onDestroy();
        }
    }
}
