/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private. Shows a picture from a content:// or file URI (other schemes go
 * through the configured downloader) in an ImageView, on the calling thread.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public final class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    private ImageLoaderConfiguration configuration;

    public static ImageLoader getInstance() {
        return instance;
    }

    public void init(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Shows the picture at uri in view; the options' failure picture when it cannot be read. */
    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        if (options.resetViewBeforeLoading) {
            view.setImageDrawable(null);
        }
        // Keyed by the bare uri here, where the library adds the size as _WxH; without init this
        // throws NullPointerException, not the library's IllegalStateException.
        Bitmap bitmap = options.cacheInMemory ? configuration.memoryCache.get(uri) : null;
        if (bitmap == null) {
            try (InputStream stream = open(uri)) {
                bitmap = configuration.decoder.decode(stream);
            } catch (IOException | RuntimeException e) {
                if (options.imageResOnFail != 0) {
                    view.setImageResource(options.imageResOnFail);
                }
                return;
            }
            if (options.cacheInMemory) {
                configuration.memoryCache.put(uri, bitmap);
            }
        }
        view.setImageBitmap(bitmap);
    }

    private InputStream open(String uri) throws IOException {
        String scheme = Uri.parse(uri).getScheme();
        if ("content".equals(scheme) || "file".equals(scheme)) {
            InputStream stream = configuration.context.getContentResolver().openInputStream(Uri.parse(uri));
            if (stream == null) {
                throw new IOException("No picture at " + uri);
            }
            return stream;
        }
        return configuration.downloader.openStream(uri);
    }
}
