/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private.
 */
package com.nostra13.universalimageloader.utils;

import java.util.Comparator;

public final class MemoryCacheUtils {
    /** Keys of one URI shown at different sizes ("uri_WxH") compare equal. */
    public static Comparator<String> createFuzzyKeyComparator() {
        // A key with no underscore compares as empty here; the library's substring would throw.
        return (first, second) -> first.substring(0, first.lastIndexOf('_') + 1)
                .compareTo(second.substring(0, second.lastIndexOf('_') + 1));
    }
}
