/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DefaultConfigurationFactory {

    /**
     * Ignores type, by which the library orders its queue.
     */
    public static Executor createExecutor(int threadPoolSize, int threadPriority, QueueProcessingType type) {
        return Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "uil-pool");
            thread.setPriority(threadPriority);
            return thread;
        });
    }

    /**
     * Ignores both limits, which the library enforces.
     */
    public static DiskCache createDiskCache(Context context, FileNameGenerator nameGenerator, long maxSize, int maxFileCount) {
        return new DiskCache(new File(context.getCacheDir(), "uil-images"), nameGenerator);
    }
}
