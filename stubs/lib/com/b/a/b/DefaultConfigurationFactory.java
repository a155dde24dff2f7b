/*
 * Stand-in for Universal-Image-Loader (package com.b.a in the app's code), which no registry serves
 * under that name.
 */
package com.b.a.b;

import android.content.Context;

import com.b.a.a.a.DiskCache;
import com.b.a.a.a.b.FileNameGenerator;
import com.b.a.b.a.QueueProcessingType;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DefaultConfigurationFactory {

    public static Executor createExecutor(int threadPoolSize, int threadPriority, QueueProcessingType type) {
        return Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "uil-pool");
            thread.setPriority(threadPriority);
            return thread;
        });
    }

    public static DiskCache createDiskCache(Context context, FileNameGenerator nameGenerator, long maxSize, int maxFileCount) {
        return new DiskCache(new File(context.getCacheDir(), "uil-images"), nameGenerator);
    }
}
