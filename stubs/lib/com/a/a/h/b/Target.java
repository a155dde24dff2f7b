/*
 * Stand-in for Glide 3's Target (com.a.a.h.b): what a load puts its picture into. It hears the
 * lifecycle of the activity the load was made for.
 */
package com.a.a.h.b;

import android.graphics.drawable.Drawable;

import com.a.a.e.LifecycleListener;
import com.a.a.h.Request;

public interface Target<Z> extends LifecycleListener {
    void setRequest(Request request);

    Request getRequest();

    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    void onResourceReady(Drawable resource);
}
