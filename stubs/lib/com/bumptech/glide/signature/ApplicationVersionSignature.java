/*
 * Stand-in for Glide 3's ApplicationVersionSignature (com.bumptech.glide.signature): a signature made of
 * the app's version code, so that a new version of the app counts as new data.
 */
package com.bumptech.glide.signature;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.Key;

import java.util.UUID;

public final class ApplicationVersionSignature {
    private ApplicationVersionSignature() {
    }

    public static Key obtain(Context context) {
        // Glide 3 keeps one signature per package, so its random fallback stays the same; here
        // each failed lookup makes a new one.
        try {
            return new StringSignature(String.valueOf(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // Without a known version every call is a new version.
            return new StringSignature(UUID.randomUUID().toString());
        }
    }
}
