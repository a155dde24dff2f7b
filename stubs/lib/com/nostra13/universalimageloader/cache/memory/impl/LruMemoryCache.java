/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private. Keeps the most recently shown pictures up to a size in bytes.
 */
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMemoryCache implements MemoryCache {
    private final int maxSize;
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>(0, 0.75f, true);
    private int size;

    public LruMemoryCache(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized Bitmap get(String key) {
        // A null key gives null here; the library's get throws NullPointerException.
        return map.get(key);
    }

    @Override
    public synchronized void put(String key, Bitmap bitmap) {
        Bitmap previous = map.put(key, bitmap);
        size += bitmap.getByteCount() - (previous != null ? previous.getByteCount() : 0);
        Iterator<Map.Entry<String, Bitmap>> eldest = map.entrySet().iterator();
        while (size > maxSize && eldest.hasNext()) {
            size -= eldest.next().getValue().getByteCount();
            eldest.remove();
        }
    }

    @Override
    public synchronized void remove(String key) {
        Bitmap previous = map.remove(key);
        if (previous != null) {
            size -= previous.getByteCount();
        }
    }
}
