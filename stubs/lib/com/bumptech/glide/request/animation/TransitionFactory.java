/*
 * Stand-in for Glide 3's TransitionFactory (com.bumptech.glide.request.animation): picks the Transition
 * for a loaded picture from where it came from.
 */
package com.bumptech.glide.request.animation;

public interface TransitionFactory<R> {
    Transition<R> build(boolean isFromMemoryCache, boolean isFirstResource);
}
