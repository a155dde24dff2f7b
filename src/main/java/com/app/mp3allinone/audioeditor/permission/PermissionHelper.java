/*
 * Keeps all of its state in static fields. Each request that still needs the user gets the next
 * request code from a counter. Its callback is parked under that code in a SparseArray until the
 * result is handed back. The result is matched by code, the callback is removed, and only one of
 * its two methods is called. Requests already fully granted never reach the array.
 */
package com.app.mp3allinone.audioeditor.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permission checks and requests. init must run first (the Application does it), since the
 * checks use the context kept there. Activities hand their onRequestPermissionsResult to
 * onRequestPermissionsResult here, which answers the callback of that request.
 */
public final class PermissionHelper {

    /**
     * Null until init runs; hasPermission reads it on every check.
     */
    private static Context appContext;
    private static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();
    /**
     * Starts at 1 and goes up once for each request sent to the user. Codes are never reused, so a
     * late result cannot reach a newer callback.
     */
    private static int nextRequestCode = 1;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers at once when every permission is already granted; otherwise asks the user.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // An empty permission array leaves this true, so the callback is told granted at once.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= hasPermission(permission);
        }
        if (granted) {
            callback.onPermissionGranted();
            return;
        }
        int requestCode = nextRequestCode++;
        // Stored before the system request, so the result finds its callback whenever it arrives.
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback = callbacks.get(requestCode);
        // Codes not issued here, or already answered, are ignored.
        if (callback == null) {
            return;
        }
        // Removed before the callback runs, so a repeated result for the same code does nothing.
        callbacks.remove(requestCode);
        // An empty result array, which Android gives when the request is interrupted, counts as
        // denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
    }
}
