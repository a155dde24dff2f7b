/*
 * Stand-in for Glide 3's Target (com.bumptech.glide.request.target): what a load puts its picture into. It
 * hears the lifecycle of the activity the load was made for.
 */
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;

public interface Target<Z> extends LifecycleListener {
    void setRequest(Request request);

    Request getRequest();

    void onLoadStarted(Drawable placeholder);

    /**
     * Glide 3's onLoadFailed also takes the exception; this one gets only the drawable.
     */
    void onLoadFailed(Drawable errorDrawable);

    void onResourceReady(Drawable resource);
}
