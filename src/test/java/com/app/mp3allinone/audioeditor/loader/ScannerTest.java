/*
 * Checks that a scanned recording gets a media-store row that SongLoader finds by path. The row's
 * id must match the scanner callback's uri, its title the file name and its duration the media
 * player's. Scanning the same file again must reuse that row.
 */
package com.app.mp3allinone.audioeditor.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.app.mp3allinone.audioeditor.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import phone.Device;
import phone.MediaFiles;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 holds the uri from the first scan's callback and slot 1 the uri from the second. An
     * array is used so that the lambda and the anonymous client can write to it.
     */
    private final Uri[] scanned = new Uri[2];

    @Test
    public void aScannedFileIsCalledBackWithItsRow() throws Exception {
        Device.setUp();
        // The file name contains a space and the file has no title tag.
        String path = MediaFiles.make(new File(Environment.getExternalStorageDirectory(), "Rec/take one.mp3"), 2)
                .getPath();
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (p, uri) -> scanned[0] = uri);
        // The callback arrives only once the main looper is idled, so right after the call the
        // slot is still null.
        assertNull(scanned[0]);
        shadowOf(Looper.getMainLooper()).idle();

        Song song = SongLoader.getSongFromPath(path, context);
        assertEquals(ContentUris.parseId(scanned[0]), song.id);
        // With no title tag, the title is the file name without its extension, with the space
        // kept.
        assertEquals("take one", song.title);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // The duration in the store must equal what MediaPlayer reports for the same file.
        assertEquals(song.duration, player.getDuration());

        // The second scan uses the full client interface instead of the single-method listener.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String p, Uri uri) {
                scanned[1] = uri;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Rescanning yields the same uri, and the store still holds one song, so no second row was
        // made.
        assertEquals(scanned[0], scanned[1]);
        assertEquals(1, SongLoader.getAllSongs(context).size());
    }
}
