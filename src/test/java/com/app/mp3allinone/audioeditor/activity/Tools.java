/*
 * Helpers for the tool tests. The media helpers run ffmpeg, ffprobe and mkfifo by bare command
 * name, so those tools must be on the host's PATH. The waiting helpers alternate a main-looper
 * idle with a short real sleep. This lets posted UI work run while background threads keep going.
 * The list helpers read RecyclerView rows only through holders that are already bound, and the
 * media store helper reads rows through the application's content resolver.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import phone.Device;

/**
 * What the tool tests share: media made and read with ffmpeg, waiting for the background work, the
 * media store row of a file and the save dialogs.
 */
final class Tools {
    private Tools() {
    }

    /** Runs ffmpeg quietly with the arguments; fails the test when it fails. */
    static File ffmpeg(File out, String... args) {
        // "-y" overwrites an existing output and "-v error" prints errors only. The output path is
        // appended last, after every caller argument.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        // The output folder is created first because ffmpeg does not create it.
        out.getParentFile().mkdirs();
        try {
            // inheritIO sends ffmpeg's error text to the test log. Any nonzero exit fails the
            // test.
            if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
                fail("ffmpeg failed: " + cmd);
            }
        } catch (Exception e) {
            // fail() throws an AssertionError, which is not an Exception, so it passes this catch
            // unchanged. Only launch or wait errors are wrapped.
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** A sine of the frequency and seconds, tagged "key=value". */
    static File tone(File out, int hz, int seconds, String... tags) {
        // The lavfi sine source makes the audio. For example, tone(out, 440, 2) yields the input
        // "sine=frequency=440:duration=2".
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds));
        for (String tag : tags) {
            // Each "key=value" tag becomes its own -metadata option.
            args.addAll(Arrays.asList("-metadata", tag));
        }
        return ffmpeg(out, args.toArray(new String[0]));
    }

    /** Makes the file a pipe; its writing end opens once ffmpeg opens it to read, and ffmpeg reads until it closes. */
    static FutureTask<FileOutputStream> pipe(File file) throws Exception {
        file.getParentFile().mkdirs();
        new ProcessBuilder("mkfifo", file.getPath()).start().waitFor();
        // Opening a FIFO for writing blocks until a reader opens it, so the open happens on a
        // separate thread. The caller takes the stream from the FutureTask once ffmpeg has started
        // reading.
        FutureTask<FileOutputStream> pipe = new FutureTask<>(() -> new FileOutputStream(file));
        new Thread(pipe).start();
        return pipe;
    }

    /** Idles the main looper while background threads work, until done (a minute at most). */
    static void await(BooleanSupplier done) {
        // The deadline is checked at the start of every round.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling first runs posted main-thread work. The 20 ms sleep then gives background
            // threads time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the activity to start one of the class, dropping the others started before it; takes its Intent. */
    static Intent started(Activity activity, Class<? extends Activity> of) {
        awaitStart(activity, of);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits likewise and opens that activity as the device does. */
    static <T extends Activity> T open(Activity activity, Class<T> of) {
        awaitStart(activity, of);
        return Device.next(activity);
    }

    private static void awaitStart(Activity activity, Class<? extends Activity> of) {
        await(() -> {
            Intent next;
            // peek leaves the intent queued. Intents for other classes are consumed until the head
            // matches, and the match is left for started() or open() to take.
            while ((next = shadowOf(activity).peekNextStartedActivity()) != null
                    && !next.getComponent().getClassName().equals(of.getName())) {
                shadowOf(activity).getNextStartedActivity();
            }
            return next != null;
        });
    }

    /**
     * Opens the player screen on the intent, lets its song play to the end (seconds), taps play,
     * then rotates the screen; fails while a player it made is left unreleased.
     */
    static <T extends Activity> void leavesNoPlayerBehind(Class<T> screen, Intent intent, int seconds) {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are collected in creation order, so index 0 is the first player the screen made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        controller.get().findViewById(R.id.PlayPauseImageView).performClick();
        // The tap comes after the song has ended, and the first player must already be released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        controller.recreate();
        // After the recreate, the second player made must also be released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    /** Taps the row of the list that shows the text. */
    static void tap(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // 100 simulated ms lets the list bind rows. Positions without a bound holder give null and
        // are skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Matches a row only when one whole TextView text equals the wanted text.
            if (row != null && texts(row.itemView).contains(text)) {
                row.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** The texts of the list's rows, in order. */
    static List<String> rows(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every position must have a bound holder, so the whole list must fit on screen.
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Walks the tree depth-first, collecting every TextView, including subclasses, in child
        // order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** What ffprobe reads: "duration" in ms, "bit_rate", or a tag such as "artist". */
    static String probe(File file, String entry) {
        // duration and bit_rate are format fields, and every other entry is read as a tag:
        // "artist" becomes "format_tags=artist". "nw=1:nk=1" prints the bare value without a
        // section wrapper or key name.
        String field = entry.equals("duration") || entry.equals("bit_rate") ? "format=" + entry : "format_tags=" + entry;
        String text = run("ffprobe", "-v", "error", "-show_entries", field, "-of", "default=nw=1:nk=1", file.getPath());
        return text.trim();
    }

    static long durationMs(File file) {
        // ffprobe reports seconds as a decimal, so "4.010000" becomes 4010 ms.
        return Math.round(Double.parseDouble(probe(file, "duration")) * 1000);
    }

    /** Amplitude (full scale 32768) of a frequency between two times, from the decoded samples. */
    static double level(File file, int hz, double from, double to) {
        // Decodes to mono, signed 16-bit little-endian samples at 8000 Hz on standard output, so
        // each sample is two bytes.
        byte[] pcm = bytes("ffmpeg", "-v", "error", "-i", file.getPath(), "-f", "s16le", "-ac", "1", "-ar", "8000", "-");
        ByteBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        // Times map to sample indexes: from = 1.5 s starts at sample 12000, byte 24000. The window
        // must lie inside the decoded audio, or getShort throws.
        int start = (int) (from * 8000);
        int n = (int) ((to - from) * 8000);
        double re = 0;
        double im = 0;
        // This is one DFT bin at hz. For a pure tone of amplitude A filling the window, 2·|sum|/n
        // comes to about A. An empty window (n = 0) gives 0.0/0, which is NaN.
        for (int i = 0; i < n; i++) {
            double s = samples.getShort((start + i) * 2);
            re += s * Math.cos(2 * Math.PI * hz * i / 8000.0);
            im += s * Math.sin(2 * Math.PI * hz * i / 8000.0);
        }
        return 2 * Math.hypot(re, im) / n;
    }

    /** The media store row of the file's path, or null. */
    static ContentValues row(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{file.getPath()}, "_id DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            // Copies every column of that first row.
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    /** Types the name in the latest dialog (file_savedialog or dialog_audio_extracter) and presses its OK. */
    static void save(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        // linear_yes is the dialog's OK. The idle that follows runs what its click posts.
        dialog.findViewById(R.id.linear_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String run(String... cmd) {
        // Decodes with the platform default charset.
        return new String(bytes(cmd));
    }

    private static byte[] bytes(String... cmd) {
        try {
            // Error output goes to the test log, and standard output is captured.
            Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Closing standard input means the tool never waits for input.
            process.getOutputStream().close();
            try (InputStream in = process.getInputStream()) {
                // The output is read in full before waitFor, so the process cannot block on a full
                // pipe.
                byte[] out = in.readAllBytes();
                process.waitFor();
                return out;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
