/*
 * Stand-in for Glide 3's TransitionFactory (com.a.a.h.a): picks the Transition for a loaded picture
 * from where it came from.
 */
package com.a.a.h.a;

public interface TransitionFactory<R> {
    Transition<R> build(boolean isFromMemoryCache, boolean isFirstResource);
}
