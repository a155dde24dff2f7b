/*
 * Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad ever loads and no listener
 * is called.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Holds no width or height here, unlike the library's.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
