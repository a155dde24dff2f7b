/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private. Keeps one picture per key that the comparator finds equal.
 */
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class FuzzyKeyMemoryCache implements MemoryCache {
    private final MemoryCache cache;
    private final Comparator<String> keyComparator;
    /**
     * Keys are tracked here because this MemoryCache has no keys(); the library asks the wrapped
     * cache for its keys.
     */
    private final List<String> keys = new ArrayList<>();

    public FuzzyKeyMemoryCache(MemoryCache cache, Comparator<String> keyComparator) {
        this.cache = cache;
        this.keyComparator = keyComparator;
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public synchronized void put(String key, Bitmap bitmap) {
        keys.removeIf(other -> {
            boolean same = keyComparator.compare(key, other) == 0;
            if (same) {
                cache.remove(other);
            }
            return same;
        });
        keys.add(key);
        cache.put(key, bitmap);
    }

    @Override
    public synchronized void remove(String key) {
        keys.remove(key);
        cache.remove(key);
    }
}
