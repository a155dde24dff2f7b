package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

/**
 * A base {@link com.bumptech.glide.request.target.Target} that implements all optional
 * methods with empty implementations.
 *
 * @param <Z> The type of resource that will be received by the target.
 */
public abstract class BaseTarget<Z> implements Target<Z> {
    /**
     * Null until setRequest is called; getRequest returns whatever was set last.
     */
    private Request request;

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    /**
     * Final, so subclasses cannot react to destroy; only start and stop can be overridden.
     */
    @Override
    public final void onDestroy() {
        // Do nothing.
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // Do nothing.
    }

    /**
     * All load callbacks default to doing nothing; subclasses override only what they need.
     */
    @Override
    public void onResourceReady(Drawable placeholder) {
        // Do nothing.
    }
}
