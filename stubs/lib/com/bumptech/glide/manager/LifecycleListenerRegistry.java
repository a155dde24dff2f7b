/*
 * Stand-in for Glide 3's Lifecycle interface (com.bumptech.glide.manager): where a RequestManager
 * registers to hear of its activity's start, stop and destroy.
 */
package com.bumptech.glide.manager;

public interface LifecycleListenerRegistry {
    void addListener(LifecycleListener listener);
}
