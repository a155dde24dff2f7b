/*
 * Stand-in for Glide 3's RequestManager (com.a.a): follows the lifecycle of its activity (through the
 * RequestTracker of the activity's request manager fragment) and passes start, stop and destroy on to
 * the targets its loads went into. The loads themselves are in j_2 and d_2.
 */
package com.a.a;

import com.a.a.e.LifecycleListener;
import com.a.a.e.LifecycleListenerRegistry;
import com.a.a.h.b.Target;
import com.a.a.j.Util;

import java.util.LinkedHashSet;
import java.util.Set;

public class RequestManager implements LifecycleListener {
    public final Glide glide;
    /** Only a manager tied to a lifecycle keeps its targets, until the lifecycle ends. */
    private final boolean tracking;
    private final Set<Target<?>> targets = new LinkedHashSet<>();

    RequestManager(Glide glide, LifecycleListenerRegistry lifecycle) {
        this.glide = glide;
        this.tracking = lifecycle != null;
        if (lifecycle != null) {
            lifecycle.addListener(this);
        }
    }

    void track(Target<?> target) {
        if (tracking) {
            targets.add(target);
        }
    }

    @Override
    public void onStart() {
        for (Target<?> target : Util.getSnapshot(targets)) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (Target<?> target : Util.getSnapshot(targets)) {
            target.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (Target<?> target : Util.getSnapshot(targets)) {
            target.onDestroy();
        }
        targets.clear();
    }

    public void onLowMemory() {
        // No pictures are kept in memory, so there is nothing to free.
    }
}
