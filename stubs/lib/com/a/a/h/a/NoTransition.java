/*
 * Stand-in for Glide 3's NoTransition (com.a.a.h.a): the picture comes in as it is.
 */
package com.a.a.h.a;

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
