/*
 * Stand-in for Universal-Image-Loader (package com.b.a in the app's code), which no registry serves
 * under that name. Fetches a picture that is not on the device.
 */
package com.b.a.b.d;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {
    protected final Context context;

    public ImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public InputStream openStream(String uri) throws IOException {
        return new URL(uri).openStream();
    }
}
