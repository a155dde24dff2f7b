/*
 * Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad ever loads and no listener
 * is called.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** The smart banner size. */
    public static final AdSize g = new AdSize();
}
