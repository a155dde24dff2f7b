/*
 * Stand-in for Universal-Image-Loader (package com.b.a in the app's code), which no registry serves
 * under that name.
 */
package com.b.a.a.b;

import android.graphics.Bitmap;

public interface MemoryCache {
    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    void remove(String key);
}
