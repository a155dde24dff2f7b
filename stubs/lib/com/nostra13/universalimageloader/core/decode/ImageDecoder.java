/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private.
 */
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

public interface ImageDecoder {
    /**
     * Takes a bare stream here; the library passes an ImageDecodingInfo.
     */
    Bitmap decode(InputStream stream) throws IOException;
}
