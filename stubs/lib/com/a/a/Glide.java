/*
 * Stand-in for Glide 3 (com.bumptech.glide, obfuscated here as com.a.a): the one Glide instance, whose
 * memory cache and bitmap pool RequestManagerFragment trims. This stand-in keeps no pictures, so both
 * are empty and trimming them frees nothing.
 */
package com.a.a;

public final class Glide {
    private static final Glide INSTANCE = new Glide();

    public final EmptyPool memoryCache = new EmptyPool();
    public final EmptyPool bitmapPool = new EmptyPool();

    private Glide() {
    }

    public static Glide get() {
        return INSTANCE;
    }

    /** A cache that holds nothing. */
    public static final class EmptyPool {
        public void trimMemory(int level) {
            // Nothing is held, so nothing to free.
        }
    }
}
