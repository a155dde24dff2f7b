/*
 * Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad ever loads and no listener
 * is called. This wraps an object for the ads binder.
 */
package com.google.android.gms.dynamic;

public final class ObjectWrapper {
    public static ObjectWrapper wrap(Object object) {
        // Drops the object here; the library keeps it in the wrapper.
        return new ObjectWrapper();
    }
}
