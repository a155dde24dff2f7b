/*
 * Checks what app start-up leaves in place. Launching leads to the home screen, and every tool
 * label on it has text. The cutter, tag editor and converter tiles each open the song chooser with
 * their own "_ACTION_" code. Start-up also loads FFmpeg and creates the cutter and mixer folders.
 * Device.setUp runs before each test, so both tests begin from the same prepared device.
 */
package com.app.mp3allinone.audioeditor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.activity.MP_ALL_ChooseAudioActivity;
import com.app.mp3allinone.audioeditor.activity.MP_ALL_HomeActivity;
import com.app.mp3allinone.audioeditor.converter.AudioConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import phone.Device;
import phone.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void startOpensHomeAndTilesOpenTheirTools() throws Exception {
        Activity home = Start.launch(RuntimeEnvironment.getApplication());
        assertTrue(home instanceof MP_ALL_HomeActivity);
        int[] labels = {R.id.AudioCutterTextView, R.id.AudioMergerTextView, R.id.AudioMixerTextView,
                R.id.AudioConverterTextView, R.id.AudioTagEditTextView, R.id.AudioSavedFileTextView,
                R.id.AudioPlayerTextView, R.id.MoreToolTextView};
        for (int label : labels) {
            assertTrue(((TextView) home.findViewById(label)).getText().length() > 0);
        }
        // Each pair is a tile's view id and the "_ACTION_" value the chooser must receive;
        // ChooseAudioTest shows which screen the chooser opens for each of these codes.
        int[][] tiles = {{R.id.AudioCutterImageView, 161}, {R.id.AudioTagEditImageView, 121},
                {R.id.AudioConverterImageView, 191}};
        for (int[] tile : tiles) {
            home.findViewById(tile[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent and never against one left over from the previous tile.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(MP_ALL_ChooseAudioActivity.class.getName(), started.getComponent().getClassName());
            // getIntExtra falls back to 0 when the extra is missing, which fails against every
            // code listed above.
            assertEquals(tile[1], started.getIntExtra("_ACTION_", 0));
        }
    }

    @Test
    public void startUpLoadsFfmpegAndMakesTheCreationFolders() {
        // No activity is launched in this test, so the loaded flag and the two folders must come
        // from application start-up or Device.setUp alone.
        assertTrue(AudioConverter.isFfmpegLoaded);
        assertTrue(new File(MP_ALL_Application.cutterDirPath).isDirectory());
        assertTrue(new File(MP_ALL_Application.mixerTempDirPath).isDirectory());
    }
}
