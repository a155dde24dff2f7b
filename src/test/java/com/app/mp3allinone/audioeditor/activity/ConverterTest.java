/*
 * Runs real conversions through the chooser and the converter screen, then inspects the output
 * files with the Tools helpers. setUp writes a six-second tone file with title, artist and album
 * tags and indexes it. The convert helper taps the song, sets the format and bitrate spinner
 * positions, saves a name and returns the converter activity the chooser started. Tools.open and
 * Tools.started then wait for that activity to open the preview. Separate tests cover an empty
 * name and an input that is not audio.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    private File dir;

    @Before
    public void setUp() {
        Device.setUp();
        dir = new File(Environment.getExternalStorageDirectory(), "Music");
        Tools.tone(new File(dir, "song.mp3"), 440, 6, "title=Song", "artist=Ann", "album=First");
        Device.index(dir);
    }

    @Test
    public void convertsToTheChosenFormatAndBitrateWithTheTags() {
        // The converter is reached from the home tile, as a user would reach it, and Device.next
        // returns the chooser that the tile started.
        MP_ALL_HomeActivity home = Robolectric.buildActivity(MP_ALL_HomeActivity.class).setup().get();
        home.findViewById(R.id.AudioConverterImageView).performClick();
        MP_ALL_ChooseAudioActivity chooser = Device.next(home);

        // Format position 1 produces a .wav file, as the expected path on the next line shows.
        MP_ALL_AudioConverter converter = convert(chooser, "conv", 1, 2);
        File wav = new File(MP_ALL_Application.converterDirPath, "conv.wav");
        MP_ALL_AudioPreviewActivity result = Tools.open(converter, MP_ALL_AudioPreviewActivity.class);
        assertEquals(wav.getPath(), result.getIntent().getStringExtra("newsonguri"));
        // The output must stay within 200 ms of the six-second input, so the conversion keeps the
        // whole track.
        assertEquals(6000, Tools.durationMs(wav), 200);

        File mp3 = new File(MP_ALL_Application.converterDirPath, "low.mp3");
        // The same chooser is reused, with format position 0 for mp3 and bitrate position 1, which
        // the next check expects to give about 64000 bit/s within 3000.
        assertEquals(mp3.getPath(), Tools.started(convert(chooser, "low", 0, 1), MP_ALL_AudioPreviewActivity.class).getStringExtra("newsonguri"));
        assertEquals(64000, Long.parseLong(Tools.probe(mp3, "bit_rate")), 3000);
        // The artist and album tags written in setUp must carry over into the converted mp3.
        assertEquals("Ann", Tools.probe(mp3, "artist"));
        assertEquals("First", Tools.probe(mp3, "album"));
    }

    @Test
    public void anEmptyNameStartsNothing() {
        // requestCode4 is passed instead of a literal action, and it must lead to the same name
        // dialog and error as the converter tile.
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), MP_ALL_ChooseAudioActivity.class)
                .putExtra("_ACTION_", MP_ALL_Application.requestCode4);
        MP_ALL_ChooseAudioActivity chooser = Robolectric.buildActivity(MP_ALL_ChooseAudioActivity.class, choose).setup().get();
        Tools.tap(chooser, R.id.DialogSongListView, "Song");
        Tools.save("  ");
        assertEquals("* required filed.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mp3CutnameError)).getText().toString());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void aFailedConversionSaysSoAndOpensNoPreview() throws Exception {
        File broken = new File(dir, "broken.mp3");
        // Plain text bytes under an .mp3 name give FFmpeg an input it cannot decode.
        Files.write(broken.toPath(), "not audio".getBytes());
        // The converter is started directly with the extras the chooser's dialog would pass, so
        // the dialog is skipped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MP_ALL_AudioConverter.class)
                .putExtra("filename", "bad").putExtra("fileType", "mp3").putExtra("sampleRate", "64k")
                .putExtra("inputfile", broken.getPath()).putExtra("totalduration", "6000");
        MP_ALL_AudioConverter converter = Robolectric.buildActivity(MP_ALL_AudioConverter.class, intent).setup().get();
        // Joining the async task waits for FFmpeg to finish off the main thread, and idling then
        // delivers its failure callback to the activity.
        FFmpeg.getInstance(converter).ffmpegExecuteAsyncTask.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(converter).getNextStartedActivity());
        // A failed run must open no preview and leave no output file behind.
        assertFalse(new File(MP_ALL_Application.converterDirPath, "bad.mp3").exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the error dialog must close the converter.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(converter.isFinishing());
    }

    /** Picks the song, then the name, format and bitrate positions in the converter dialog. */
    private static MP_ALL_AudioConverter convert(MP_ALL_ChooseAudioActivity chooser, String name, int format, int bitrate) {
        Tools.tap(chooser, R.id.DialogSongListView, "Song");
        // The tap opens the converter dialog, so the latest dialog is the one whose spinners are
        // set below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.FileTypeSpinner)).setSelection(format);
        ((Spinner) dialog.findViewById(R.id.SampleRateSpinner)).setSelection(bitrate);
        Tools.save(name);
        // Device.next returns the converter activity that the chooser started after the save.
        return Device.next(chooser);
    }
}
