/*
 * Stand-in for Universal-Image-Loader (package com.b.a in the app's code), which no registry serves
 * under that name. How one picture is shown.
 */
package com.b.a.b;

public final class DisplayImageOptions {
    final int imageResOnFail;
    final boolean resetViewBeforeLoading;
    final boolean cacheInMemory;

    DisplayImageOptions(Builder builder) {
        imageResOnFail = builder.c;
        resetViewBeforeLoading = builder.g;
        cacheInMemory = builder.h;
    }

    public static final class Builder {
        /** Picture shown when loading fails. */
        public int c;
        /** Clear the view before loading. */
        public boolean g;
        /** Keep the picture in the memory cache. */
        public boolean h;

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
