/*
 * Stand-in for Glide 3's Util (com.bumptech.glide.util): the two helpers the request manager fragments and
 * the RequestTracker use.
 */
package com.bumptech.glide.util;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Util {
    private Util() {
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    /** A copy to iterate over while the collection itself may change. */
    public static <T> List<T> getSnapshot(Collection<T> other) {
        return new ArrayList<>(other);
    }
}
