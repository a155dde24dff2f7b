/*
 * Stand-in for Glide 3's NoTransition (com.bumptech.glide.request.animation): the picture comes in as it is.
 */
package com.bumptech.glide.request.animation;

import android.view.View;

public final class NoTransition<R> implements Transition<R> {
    private static final NoTransition<?> INSTANCE = new NoTransition<>();

    @SuppressWarnings("unchecked")
    public static <R> Transition<R> get() {
        return (Transition<R>) INSTANCE;
    }

    @Override
    public void transition(View view) {
    }
}
