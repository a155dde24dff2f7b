/*
 * Stand-in for Universal-Image-Loader (package com.b.a in the app's code), which no registry serves
 * under that name.
 */
package com.b.a.c;

import java.util.Comparator;

public final class MemoryCacheUtils {
    /** Keys of one URI shown at different sizes ("uri_WxH") compare equal. */
    public static Comparator<String> createFuzzyKeyComparator() {
        return (first, second) -> first.substring(0, first.lastIndexOf('_') + 1)
                .compareTo(second.substring(0, second.lastIndexOf('_') + 1));
    }
}
