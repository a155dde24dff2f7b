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
    private final Set<LifecycleListener> requests =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean destroyed;
    private boolean paused;

    @Override
    public void addListener(LifecycleListener listener) {
        // A listener added late is told the current state at once, and destroyed takes precedence
        // over paused.
        requests.add(listener);
        if (destroyed) {
            listener.onDestroy();
        } else if (paused) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void pauseRequests() {
        paused = true;
        // Iterates Util.getSnapshot(requests) rather than the live set, which a callback that adds
        // a listener would change mid-loop.
        for (LifecycleListener lifecycleListener : Util.getSnapshot(requests)) {
            lifecycleListener.onStart();
        }
    }

    void resumeRequests() {
        paused = false;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(requests)) {
            lifecycleListener.onStop();
        }
    }

    void clearRequests() {
        destroyed = true;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(requests)) {
            lifecycleListener.onDestroy();
        }
    }
}
