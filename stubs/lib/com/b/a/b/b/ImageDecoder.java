/*
 * Stand-in for Universal-Image-Loader (package com.b.a in the app's code), which no registry serves
 * under that name.
 */
package com.b.a.b.b;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

public interface ImageDecoder {
    Bitmap decode(InputStream stream) throws IOException;
}
