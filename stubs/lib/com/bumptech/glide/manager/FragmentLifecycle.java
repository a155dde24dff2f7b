/*
 * Stand-in for Glide 3's fragment lifecycle type (com.bumptech.glide.manager): the type of a request manager
 * fragment's lifecycle field. The fragments pass their events to their RequestTracker, so it declares
 * nothing.
 */
package com.bumptech.glide.manager;

public interface FragmentLifecycle {
}
