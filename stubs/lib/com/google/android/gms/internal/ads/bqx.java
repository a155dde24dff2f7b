/*
 * Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad ever loads and no listener
 * is called.
 */
package com.google.android.gms.internal.ads;

public final class bqx {
    public static bqo b() {
        return new bqo();
    }
}
