/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private. How one picture is shown.
 */
package com.nostra13.universalimageloader.core;

public final class DisplayImageOptions {
    final int imageResOnFail;
    final boolean resetViewBeforeLoading;
    final boolean cacheInMemory;

    DisplayImageOptions(Builder builder) {
        imageResOnFail = builder.imageResOnFail;
        resetViewBeforeLoading = builder.resetViewBeforeLoading;
        cacheInMemory = builder.cacheInMemory;
    }

    /**
     * Fields are public here; the library sets them only through builder methods such as
     * cacheInMemory(boolean).
     */
    public static final class Builder {
        /** Picture shown when loading fails. */
        public int imageResOnFail;
        /** Clear the view before loading. */
        public boolean resetViewBeforeLoading;
        /** Keep the picture in the memory cache. */
        public boolean cacheInMemory;

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
