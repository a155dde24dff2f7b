/*
 * Stand-in for Glide 3's Glide.with (obfuscated g_2 in com.a.a): the request manager of an activity,
 * kept in a request manager fragment added to it so that it follows the activity's lifecycle.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.a.a.e.RequestManagerRetriever;

public final class g_2 {
    private g_2() {
    }

    public static j_2 a(FragmentActivity activity) {
        return RequestManagerRetriever.get().get(activity);
    }

    public static j_2 a(Activity activity) {
        return RequestManagerRetriever.get().get(activity);
    }

    public static j_2 b(Context context) {
        return RequestManagerRetriever.get().get(context);
    }
}
