/*
 * Stand-in for Glide 3's Glide (com.bumptech.glide): the one Glide instance, whose memory cache and
 * bitmap pool RequestManagerFragment trims, and with(..), the request manager of an activity, kept in
 * a request manager fragment added to it so that it follows the activity's lifecycle. This stand-in
 * keeps no pictures, so both caches are empty and trimming them frees nothing.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

public final class Glide {
    private static final Glide INSTANCE = new Glide();

    public final EmptyPool memoryCache = new EmptyPool();
    public final EmptyPool bitmapPool = new EmptyPool();

    private Glide() {
    }

    /**
     * Glide 3's get takes a Context; this one needs none.
     */
    public static Glide get() {
        return INSTANCE;
    }

    public static RequestManager with(Context context) {
        return RequestManagerRetriever.get().get(context);
    }

    /** A cache that holds nothing. */
    public static final class EmptyPool {
        public void trimMemory(int level) {
            // Nothing is held, so nothing to free.
        }
    }
}
