/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private. The settings the app's start-up fills in and hands to
 * ImageLoader.init.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.concurrent.Executor;

public final class ImageLoaderConfiguration {
    final ImageDownloader downloader;
    final ImageDecoder decoder;
    final MemoryCache memoryCache;
    final Context context;

    /**
     * Copies four fields and fills in no defaults; the library's Builder.build() supplies a
     * default downloader, decoder and memory cache for any left null.
     */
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
