/*
 * Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad ever loads and no listener
 * is called.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

public final class jr {
    /** Sets up measurement for the app id. */
    public static void a(Context context, String appId, Bundle settings) {
    }
}
