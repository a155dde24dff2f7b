/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private. Where downloaded pictures would be kept; the app downloads none.
 */
package com.nostra13.universalimageloader.cache.disc;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * A plain holder here that stores and reads nothing; in the library DiskCache is an interface.
 */
public final class DiskCache {
    final File directory;
    final FileNameGenerator nameGenerator;

    public DiskCache(File directory, FileNameGenerator nameGenerator) {
        this.directory = directory;
        this.nameGenerator = nameGenerator;
    }
}
