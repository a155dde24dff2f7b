/*
 * Stand-in for Glide 3's Lifecycle interface (com.a.a.e): where a RequestManager registers to hear of
 * its activity's start, stop and destroy.
 */
package com.a.a.e;

public interface LifecycleListenerRegistry {
    void addListener(LifecycleListener listener);
}
