/*
 * Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad ever loads and no listener
 * is called.
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class aai {
    public static void c(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
