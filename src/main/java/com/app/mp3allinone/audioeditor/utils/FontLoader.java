/*
 * Loads typefaces from assets and caches them by path, so each font file is read once.
 */
package com.app.mp3allinone.audioeditor.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * 类说明：初始化字体
 */
public final class FontLoader {
    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface load(String s, Context context) {
        Typeface typeface = cache.get(s);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), s);
            } catch (Exception e) {
                // A failed load returns null without caching, so the next call retries.
                return null;
            }
            cache.put(s, typeface);
        }
        return typeface;
    }
}
