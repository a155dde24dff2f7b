/*
 * Stand-in for Universal-Image-Loader (package com.b.a in the app's code), which no registry serves
 * under that name. The settings the app's start-up fills in and hands to ImageLoader.init.
 */
package com.b.a.b;

import android.content.Context;

import com.b.a.a.a.DiskCache;
import com.b.a.a.a.b.FileNameGenerator;
import com.b.a.a.b.MemoryCache;
import com.b.a.b.a.QueueProcessingType;
import com.b.a.b.b.ImageDecoder;
import com.b.a.b.d.ImageDownloader;

import java.util.concurrent.Executor;

public final class ImageLoaderConfiguration {
    final ImageDownloader downloader;
    final ImageDecoder decoder;
    final MemoryCache memoryCache;
    final Context context;

    public ImageLoaderConfiguration(Builder builder, byte unused) {
        downloader = builder.downloader;
        decoder = builder.decoder;
        memoryCache = builder.memoryCache;
        context = builder.context;
    }

    public static final class Builder {
        public Context context;
        public ImageDownloader downloader;
        public Executor taskExecutor;
        public Executor taskExecutorForCachedImages;
        public boolean customExecutor;
        public boolean customExecutorForCachedImages;
        public int threadPoolSize = 3;
        public int threadPriority = Thread.NORM_PRIORITY - 2;
        public QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        public DiskCache diskCache;
        public FileNameGenerator diskCacheFileNameGenerator;
        public long diskCacheSize;
        public int diskCacheFileCount;
        public MemoryCache memoryCache;
        public int memoryCacheSize;
        public boolean denyCacheImageMultipleSizesInMemory;
        public ImageDecoder decoder;
        public boolean writeLogs;
        public DisplayImageOptions defaultDisplayImageOptions;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }
    }
}
