/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private. Fetches a picture that is not on the device.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A class here; the library's ImageDownloader is an interface whose getStream also takes an extra
 * argument.
 */
public class ImageDownloader {
    protected final Context context;

    public ImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public InputStream openStream(String uri) throws IOException {
        return new URL(uri).openStream();
    }
}
