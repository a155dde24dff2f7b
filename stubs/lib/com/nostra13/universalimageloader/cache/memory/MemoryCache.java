/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private.
 */
package com.nostra13.universalimageloader.cache.memory;

import android.graphics.Bitmap;

public interface MemoryCache {
    Bitmap get(String key);

    /**
     * Returns nothing here, and there is no keys or clear; the library's put returns a boolean.
     */
    void put(String key, Bitmap bitmap);

    void remove(String key);
}
