/*
 * Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad ever loads and no listener
 * is called. This is the settings manager that MobileAds.initialize sets up.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class btg {
    public static final Object a = new Object();
    private static final btg instance = new btg();
    public bsh b;

    public static btg a() {
        return instance;
    }

    /** Called once initialisation is done. */
    public void a(Context context) {
    }
}
