/*
 * Stand-in for Glide 3's RequestManager (com.bumptech.glide): starts a load of a String (a content://
 * or file Uri, or a file path), a Uri, or, through from(Integer.class), a drawable resource id given
 * later to DrawableRequestBuilder.load(Object). It follows the lifecycle of its activity (through the
 * RequestTracker of the activity's request manager fragment) and passes start, stop and destroy on to
 * the targets its loads went into. The loads themselves are in DrawableRequestBuilder.
 */
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.LifecycleListenerRegistry;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.util.LinkedHashSet;
import java.util.Set;

public class RequestManager implements LifecycleListener {
    public final Glide glide;
    public final Context context;
    /** Only a manager tied to a lifecycle keeps its targets, until the lifecycle ends. */
    private final boolean tracking;
    private final Set<Target<?>> targets = new LinkedHashSet<>();

    public RequestManager(Glide glide, LifecycleListenerRegistry lifecycle, Context context) {
        this.glide = glide;
        this.context = context;
        // In Glide 3 a manager for the application hears a lifecycle that reports start at once;
        // here a manager without a lifecycle never passes start, stop or destroy on to its
        // targets.
        this.tracking = lifecycle != null;
        if (lifecycle != null) {
            lifecycle.addListener(this);
        }
    }

    public DrawableRequestBuilder load(String uriOrPath) {
        return new DrawableRequestBuilder(this).load(uriOrPath);
    }

    public DrawableRequestBuilder load(Uri uri) {
        return new DrawableRequestBuilder(this).load(uri);
    }

    /** The model (of this class) follows with DrawableRequestBuilder.load(Object). */
    public DrawableRequestBuilder from(Class<?> modelClass) {
        return new DrawableRequestBuilder(this);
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
