/*
 * Stand-in for Glide 3's ApplicationVersionSignature (obfuscated com.a.a.i.a_2): a signature made of
 * the app's version code, so that a new version of the app counts as new data.
 */
package com.a.a.i;

import android.content.Context;
import android.content.pm.PackageManager;

import com.a.a.d.Key;

import java.util.UUID;

public final class a_2 {
    private a_2() {
    }

    public static Key a(Context context) {
        try {
            return new StringSignature(String.valueOf(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // Without a known version every call is a new version.
            return new StringSignature(UUID.randomUUID().toString());
        }
    }
}
