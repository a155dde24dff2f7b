/*
 * Stand-in for Universal-Image-Loader (package com.b.a in the app's code), which no registry serves
 * under that name. Where downloaded pictures would be kept; the app downloads none.
 */
package com.b.a.a.a;

import com.b.a.a.a.b.FileNameGenerator;

import java.io.File;

public final class DiskCache {
    final File directory;
    final FileNameGenerator nameGenerator;

    public DiskCache(File directory, FileNameGenerator nameGenerator) {
        this.directory = directory;
        this.nameGenerator = nameGenerator;
    }
}
