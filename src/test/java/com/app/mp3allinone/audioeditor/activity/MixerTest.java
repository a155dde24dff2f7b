package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class MixerTest {
    @Before
    public void setUp() {
        Device.setUp();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        Tools.tone(new File(dir, "low.mp3"), 440, 5, "title=Low");
        Tools.tone(new File(dir, "high.mp3"), 880, 8, "title=High");
        Device.index(dir);
    }

    @Test
    public void mixesTwoSongsOverEachOtherIntoOneFile() {
        MP_ALL_HomeActivity home = Robolectric.buildActivity(MP_ALL_HomeActivity.class).setup().get();
        home.findViewById(R.id.AudioMixerImageView).performClick();
        MP_ALL_AudioMixerActivity mixer = Device.next(home);
        Tools.tap(mixer, R.id.list, "Low");
        Tools.tap(mixer, R.id.list, "High");
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        MP_ALL_AudioMixPreviewActivity preview = Device.next(mixer);
        assertEquals("High", text(preview, R.id.SecondSongNameTextView));
        preview.findViewById(R.id.MergeAudioLayoutMixPreview).performClick();
        Tools.save("duet");
        MP_ALL_AudioMixingNowActivity mixing = Device.next(preview);

        MP_ALL_AudioPreviewActivity result = Tools.open(mixing, MP_ALL_AudioPreviewActivity.class);
        File out = new File(MP_ALL_Application.mixerDirPath, "duet.mp3");
        assertEquals(out.getPath(), result.getIntent().getStringExtra("newsonguri"));
        assertEquals(8000, Tools.durationMs(out), 300);
        assertTrue(Tools.level(out, 440, 1, 4) > 1000);
        assertTrue(Tools.level(out, 880, 1, 4) > 1000);
        assertTrue(Tools.level(out, 440, 5.5, 7.5) < 100);
        assertTrue(Tools.level(out, 880, 5.5, 7.5) > 1000);
        assertEquals(1, (int) Tools.row(out).getAsInteger("is_music"));
    }

    @Test
    public void theSlotsTakeTwoDifferentSongs() {
        MP_ALL_AudioMixerActivity mixer = Robolectric.buildActivity(MP_ALL_AudioMixerActivity.class).setup().get();
        Tools.tap(mixer, R.id.list, "Low");
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        assertEquals(mixer.getString(R.string.min_songs_mixer), snackbar(mixer));
        Tools.tap(mixer, R.id.list, "Low");
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        assertEquals(mixer.getString(R.string.same_songs), snackbar(mixer));
        Tools.tap(mixer, R.id.list, "High");
        assertEquals(mixer.getString(R.string.max_require), ShadowToast.getTextOfLatestToast());

        mixer.findViewById(R.id.song2_cancel).performClick();
        assertEquals("", text(mixer, R.id.song2));
        Tools.tap(mixer, R.id.list, "High");
        assertEquals("High", text(mixer, R.id.song2));
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        assertNotNull(Device.next(mixer));
        assertEquals("", text(mixer, R.id.song1));
    }

    @Test
    public void aCancelledMixLeavesNoFileAndTheNextMixWorks() {
        // created only, so the cancel comes while the first song decodes
        MP_ALL_AudioMixingNowActivity mixing = Robolectric.buildActivity(MP_ALL_AudioMixingNowActivity.class, mixIntent("gone")).create().get();
        mixing.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tools.started(mixing, MP_ALL_AudioMixerActivity.class);
        assertFalse(new File(MP_ALL_Application.mixerDirPath, "gone.aac").exists());
        assertFalse(new File(MP_ALL_Application.mixerDirPath, "gone.mp3").exists());
        assertEquals(0, new File(MP_ALL_Application.mixerTempDirPath).list().length);

        MP_ALL_AudioMixingNowActivity again = Robolectric.buildActivity(MP_ALL_AudioMixingNowActivity.class, mixIntent("again")).setup().get();
        File out = new File(MP_ALL_Application.mixerDirPath, "again.mp3");
        assertEquals(out.getPath(), Tools.started(again, MP_ALL_AudioPreviewActivity.class).getStringExtra("newsonguri"));
        assertTrue(out.exists());
    }

    private static Intent mixIntent(String name) {
        ArrayList<Song> songs = new ArrayList<>(SongLoader.getAllSongs(RuntimeEnvironment.getApplication()));
        return new Intent(RuntimeEnvironment.getApplication(), MP_ALL_AudioMixingNowActivity.class)
                .putParcelableArrayListExtra("MixerList", songs).putExtra("FileName", name).putExtra("sav_as", "0");
    }

    private static String snackbar(MP_ALL_AudioMixerActivity mixer) {
        shadowOf(Looper.getMainLooper()).idle();
        return text(mixer, android.support.design.R.id.snackbar_text);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
