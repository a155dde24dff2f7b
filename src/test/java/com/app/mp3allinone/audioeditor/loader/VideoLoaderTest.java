/*
 * Checks VideoLoader on the Library's 1 s clip.mp4 plus a 2 s zoo.mp4, with the order taken from
 * the video_sort_order preference in AppPrefs.
 */
package com.app.mp3allinone.audioeditor.loader;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.mp3allinone.audioeditor.model.Album2;
import com.app.mp3allinone.audioeditor.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import phone.Device;
import phone.MediaFiles;

@RunWith(RobolectricTestRunner.class)
public class VideoLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void videosComeInTheSavedOrder() {
        File dir = Library.index();
        MediaFiles.make(new File(dir, "zoo.mp4"), 2, "title=Zoo");
        // Indexing the folder again must not duplicate the rows already scanned, since only two
        // videos are listed below.
        Device.index(dir);
        AppPrefs.getInstance(context);
        AppPrefs.putString("video_sort_order", "title DESC");

        List<Album2> videos = VideoLoader.getVideos(context);
        assertEquals(2, videos.size());
        // The listed title is the file name with its extension, not the title tag Zoo.
        assertEquals("zoo.mp4", videos.get(0).title);
        assertEquals(new File(dir, "zoo.mp4").getPath(), videos.get(0).path);
        // The duration is in milliseconds, so 2 s gives 2000.
        assertEquals(2000, videos.get(0).duration);
        assertEquals("clip.mp4", videos.get(1).title);
        // An ascending title sort puts clip.mp4 first.
        AppPrefs.putString("video_sort_order", "title");
        assertEquals("clip.mp4", VideoLoader.getVideos(context).get(0).title);
    }
}
