/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private. Decodes a picture stream into a Bitmap.
 */
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BaseImageDecoder implements ImageDecoder {
    private final boolean loggingEnabled;

    public BaseImageDecoder(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    @Override
    public Bitmap decode(InputStream stream) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        // Throws here where the library's decoder logs and returns null, and no scaling or
        // rotation follows.
        if (bitmap == null) {
            throw new IOException("Not a picture");
        }
        if (loggingEnabled) {
            Log.d("ImageLoader", "Decoded " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        return bitmap;
    }
}
