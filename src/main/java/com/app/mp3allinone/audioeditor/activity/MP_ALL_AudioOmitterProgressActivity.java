/*
 * Joins two audio files, passed in as intent extras, end to end into one MP3 in the omitter
 * directory with ffmpeg, and shows progress as a percentage on a circular bar. onCreate reads the
 * extras and builds the screen. It then starts the job either directly or, when a loaded
 * interstitial ad is shown, once that ad closes. On Marshmallow and later, read-storage permission
 * is checked first. startConversion loads the ffmpeg binary, builds the output path and runs the
 * concat command, and the progress handler compares ffmpeg's reported "time=" against
 * totalDuration. On success the output is added to MediaStore, scanned and opened in the preview
 * activity; cancelling through back removes the temp audio files and any output.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.AudioUtils;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.view.CircularSeekBar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class MP_ALL_AudioOmitterProgressActivity extends AppCompatActivity {

    /**
     * The program instance used for invoking commands
     */
    private FFmpeg ffmpeg;

    /**
     * The outputFile path of the converted file
     */
    private String outputFile;

    /**
     * Raw name from the "filename" extra. Only its letters and digits reach the output file name,
     * but it is stored unchanged as the MediaStore title.
     */
    private String fileName;

    /**
     * Text of the "totalduration" extra, parsed as milliseconds into totalDuration.
     */
    private String totalDurationText;

    /**
     * Denominator for the progress percentage and the DURATION stored in MediaStore. It stays 0
     * when the extra is missing or not a number.
     */
    long totalDuration;

    /**
     * Copy of totalDuration used only to build durationText.
     */
    private long durationMs;

    /**
     * Value "0" to "3" from the "saveas" extra. It is read with contentEquals when the job
     * succeeds, so the extra must be present by then.
     */
    private String saveAs;

    /* Output file path */
    String outputPath;

    /**
     * The two ffmpeg inputs; firstPath plays first in the joined output.
     */
    private String firstPath, secondPath;

    /**
     * Looked up from the output path after success; its filePath is what the preview activity
     * receives.
     */
    Song song;


    /**
     * Boolean variable to track if ffmpeg complete
     */

    Boolean finished = false;

    private LinearLayout nativeLayout;

    private AdView adView;

    private InterstitialAd interstitialAd;

    /**
     * True once the interstitial is shown in onCreate, which makes onCreate skip its own direct
     * start.
     */
    private boolean adRequested = false;

    /**
     * HH:MM:SS form of the duration, left empty when parsing fails.
     */
    private String durationText = "";

    private TextView songNameText, warningText, progressText;

    private CircularSeekBar progressBar;

    private Toolbar toolbar;

    /**
     * Receives the outcome of the storage permission request. A grant starts the job; a denial
     * closes the screen.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            startConversion();
        }

        @Override
        public void onPermissionDenied() {
            finish();
        }
    };

    /**
     * The entry point of this Activity
     *
     * @param savedInstanceState The current Activity saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while ffmpeg runs; the flag is cleared again in the back
        // handling.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Full-screen ad held by the application object; it may be null or not yet loaded.
        interstitialAd = MP_ALL_Application.getFullScreenAd();

        // When this branch runs, the conversion starts from the listener's onAdClosed() instead of
        // at the end of onCreate.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            startWithPermissionCheck();
                        }
                    }
            );
            interstitialAd.show();
            // Marks that onAdClosed now owns the start, so the job is not launched twice.
            adRequested = true;
        }

        setContentView(R.layout.activity_mixing);
        if (getIntent().getExtras() != null) {
            fileName = getIntent().getExtras().getString("filename");
            totalDurationText = getIntent().getExtras().getString("totalduration");
            saveAs = getIntent().getExtras().getString("saveas");
            firstPath = getIntent().getExtras().getString("first_path");
            secondPath = getIntent().getExtras().getString("second_path");

            try {
                // Both duration fields come from one parse, so a bad value leaves both at 0.
                totalDuration = Long.parseLong(totalDurationText);
                durationMs = totalDuration;
                // Worked example: 3723000 ms gives 1 hour, 62 − 60 = 2 minutes, and 3723 − 3720 =
                // 3 seconds, so "01:02:03".
                durationText = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(durationMs),
                        TimeUnit.MILLISECONDS.toMinutes(durationMs) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMs)),
                        TimeUnit.MILLISECONDS.toSeconds(durationMs) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs)));
            } catch (Exception e) {
                // On failure totalDuration stays 0 and durationText stays empty.
                e.printStackTrace();
            }
        }

        toolbar = findViewById(R.id.toolbar);
        songNameText = findViewById(R.id.SongNameMixing);
        warningText = findViewById(R.id.SongWarninngMixing);
        warningText.setText("");
        progressText = findViewById(R.id.ProgressCountTextView);
        progressBar = findViewById(R.id.seekbarMixing);
        // The bar only displays progress; touch cannot move it.
        progressBar.setIsTouchEnabled(false);

        ViewUtil.applyFont(songNameText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(progressText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.audio_omitter_label));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // Direct start used when no ad was shown.
        if (!adRequested) {
            startWithPermissionCheck();

            adRequested = false;
        }

        nativeLayout = findViewById(R.id.MixingNativeLayout);

        // The banner is created only when online; otherwise adView stays null, and the lifecycle
        // methods check for that.
        if (NetworkUtil.isOnline(this)) {
            adView = MP_ALL_Application.createBannerAd(this);
            nativeLayout.addView(adView);
        }
    }

    /**
     * mkdirs also creates missing parent folders. Its boolean result is ignored.
     */
    private static void ensureDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * Runtime permission requests apply from Marshmallow on; on earlier versions the job starts at
     * once.
     */
    private void startWithPermissionCheck() {
        if (VersionUtils.isMarshmallow()) {
            requestStoragePermission();
        } else {
            startConversion();
        }
    }

    private void requestStoragePermission() {
        if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startConversion();
        } else {
            // The user's answer returns through onRequestPermissionsResult, which hands it to the
            // helper and then to permissionCallback.
            PermissionHelper.requestPermissions(MP_ALL_AudioOmitterProgressActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCallback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so no options items are added.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards only the request code and grant results; the helper decides which callback to
        // fire.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Fixed order: prepare the ad and directory, load the binary, build the output path, then run.
     * ffmpeg must be non-null before runCommand calls execute.
     */
    private void startConversion() {
        if (NetworkUtil.isOnline(this)) {
            MP_ALL_Application.loadSecondaryAd(this);
        }

        // The output folder must exist before ffmpeg writes into it.
        ensureDirectory(MP_ALL_Application.omitterDirPath);

        // If loading fails, the unsupported dialog appears, and its OK button finishes the
        // activity.
        loadFfmpeg();

        StringBuilder builder = new StringBuilder();
        builder.append(".")
                .append("mp3");

        String source_name = fileName;
        // Example: fileName "My Song (1)" becomes "MySong1.mp3" inside the omitter directory.
        outputFile = generateOutputPath(source_name, builder.toString());

        runConversion();

    }

    /**
     * Reuses the same FFmpeg instance when called again; loadBinary runs on every call.
     */
    private void loadFfmpeg() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            // onFailure and onSuccess report the result of the binary load through this handler.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("ACA", "ffmpeg : " + "correct Loaded");
                }
            });

        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e) {
            Log.d("ACA", "EXception no controlada : " + e);
        }
    }

    /**
     * Not cancelable, so the OK button, which finishes the activity, is the only way out of the
     * dialog.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.not_supported))
                .setMessage(getString(R.string.device_not_supported))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MP_ALL_AudioOmitterProgressActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    private void runConversion(){
        // The concat filter plays input 0's audio, then input 1's, as one audio stream. n=2 is the
        // segment count, v=0 means no video, and a=1 means one audio output. "-y" replaces an
        // earlier output of the same name.
        runCommand(new String[]{
                "-y",
                "-i",
                firstPath,
                "-i",
                secondPath,
                "-filter_complex",
                "[0:a][1:a]concat=n=2:v=0:a=1",
                "-preset",
                "ultrafast",
                outputFile,
                "-hide_banner",

        });
    }

    /**
     * The handler's callbacks drive the UI. If another command is still running, the exception is
     * swallowed and this command never starts, so the screen stays at its current progress.
     */
    private void runCommand(String[] command) {
        try {

            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String message) {
                    // Every ffmpeg failure, whatever its message, ends in the same dialog and
                    // closes the screen.
                    showUnsupportedDialog();
                }

                @Override
                public void onSuccess(String message) {

                    Log.d("ACA", "SUCCESS with output : " + message);

                    // Set to 100% here because the last progress line may have been below the full
                    // duration.
                    progressText.setText("100%");
                    progressBar.setProgress(100);

                    outputPath = outputFile;
                    // The MediaStore row is inserted before SongLoader looks up the output path.
                    udpateSongToMediaStore(outputFile, fileName);

                    finished = true;

                    song = SongLoader.getSongFromPath(outputFile, MP_ALL_AudioOmitterProgressActivity.this);

                    scanFile(MP_ALL_AudioOmitterProgressActivity.this, outputFile);

                    Intent intent = new Intent(MP_ALL_AudioOmitterProgressActivity.this, MP_ALL_AudioPreviewActivity.class);
                    // The output path is passed to the preview under the key "newsonguri".
                    intent.putExtra("newsonguri", song.filePath);
                    startActivity(intent);
                    // Finishing here means back from the preview does not return to this screen.
                    finish();
                }

                @Override
                public void onProgress(String message) {
                    // Parses the first "time=" value in message and maps it to a percentage of
                    // totalDuration.
                    double total = totalDuration;
                    // ffmpeg reports the position already processed as "time=..."
                    String match = new Scanner(message).findWithinHorizon(Pattern.compile("(?<=time=)[^ ]*"), 0);
                    // Lines without "time=" are ignored and leave the display unchanged.
                    if (match != null) {
                        String time = match.trim().replace(" ", "");
                        double current = AudioUtils.parseTime("HH:mm:ss.SS", time);
                        // Example: with current 90000 and total 180000, the ratio is 0.5, so the
                        // cast gives 50.
                        int progress = (int) (current / total * 100.0);
                        // Capped because ffmpeg's time can run past the duration given in the
                        // extra.
                        if (progress >= 100) {
                            progress = 100;
                        }
                        progressBar.setProgress(progress);
                        progressText.setText(progress + "%");
                        // The "time / total" label updates only while the parsed time is below
                        // totalDuration, so it freezes near the end.
                        if (time != null && AudioUtils.parseTime("HH:mm:ss.SS", time) < totalDuration) {
                            songNameText.setText(time + "  /  " + AudioUtils.formatDuration(totalDuration));
                        }
                    }
                }

                @Override
                public void onStart() {

                    Log.d("ACA", "Started command : ffmpeg " + command);

                }

                @Override
                public void onFinish() {

                    Log.d("ACA", "Finished command : ffmpeg " + command);
                }

            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            // another command is still running; nothing to do
        }


    }

    /**
     * Builds the MediaStore row for the new file: title, date, MIME type, path, type flags,
     * artist, album and duration.
     */
    private void udpateSongToMediaStore(String outputPath, String title) {

        ContentValues values = new ContentValues();

        // DATE_ADDED in MediaStore is counted in seconds, hence the division by 1000.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DATE_ADDED, currentTime);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.DATA, outputPath);
        // saveAs "0" to "3" sets the music, alarm, notification or ringtone flag.
        values.put(MediaStore.Audio.Media.IS_MUSIC, saveAs.contentEquals("0"));
        values.put(MediaStore.Audio.Media.IS_ALARM, saveAs.contentEquals("1"));
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, saveAs.contentEquals("2"));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, saveAs.contentEquals("3"));
        values.put(MediaStore.Audio.AudioColumns.ARTIST, "Audio Mutter");

        // Looks for an existing album named after the app, sorted by album key.
        Cursor c = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID, AlbumColumns.ALBUM, AlbumColumns.ALBUM_KEY, AlbumColumns.ARTIST }, AlbumColumns.ALBUM + " = ?", new String[] { getResources().getString(R.string.app_name) }, AlbumColumns.ALBUM_KEY);
        if (c != null && c.moveToFirst()) {
            // A match links the row to the first album found by its id.
            values.put(MediaStore.Audio.Media.ALBUM_ID, c.getLong(c.getColumnIndex(BaseColumns._ID)));
        } else {
            // With no match, only the album name is set on the row.
            values.put(MediaStore.Audio.Media.ALBUM, getResources().getString(R.string.app_name));
        }
        if (c != null) {
            // The cursor is closed whether or not a row was found.
            c.close();
        }

        // Stores the duration passed in the extra, not one measured from the output.
        values.put(MediaStore.Audio.Media.DURATION, totalDuration);

        Uri uri = null;

        uri = this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        // Asks the media scanner to scan the newly inserted row's URI.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

    }

    /**
     * Requests a media scan of one path. On API 14 and later it uses MediaScannerConnection with
     * an empty completion listener; older versions broadcast media-mounted for all of external
     * storage.
     */
    public static void scanFile(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Drops every character that is not a letter or digit, then places name plus extension in the
     * omitter directory. Names that filter to the same text give the same path, and the "-y" flag
     * lets ffmpeg replace that file.
     */
    private static String generateOutputPath(String fileName, String extension) {
        final File directory = new File(MP_ALL_Application.omitterDirPath);
        // Create directory if it does not exist.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // An input with no letters or digits leaves an empty name, so the path ends in just the
        // extension.
        String filteredFileName = "";
        for (int i = 0; i < fileName.length(); i++) {
            if (Character.isLetterOrDigit(fileName.charAt(i))) {
                filteredFileName += fileName.charAt(i);
            }
        }

        fileName = filteredFileName;

        fileName = fileName.replaceAll(" ", "_");

        final File file = new File(directory, fileName + extension);

        final String filePath = file.getAbsolutePath();

        return filePath;

    }

    @Override
    public void onBackPressed() {
        // After success, back leads home. CLEAR_TOP reuses a home activity already on the stack
        // and closes any activities above it.
        if (finished) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            startActivity(new Intent(MP_ALL_AudioOmitterProgressActivity.this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.cancel_convert))
                    .titleColor(getResources().getColor(R.color.colorPrimaryDark))
                    .content(getString(R.string.cancel_convert_msg))
                    .positiveText(getString(R.string.yes))
                    .positiveColor(getResources().getColor(R.color.green))
                    .negativeText(getString(R.string.no))
                    .negativeColor(getResources().getColor(R.color.red))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            try {
                                // ffmpeg is stopped before files are deleted, so it stops writing
                                // to the output during cleanup.
                                ffmpeg.killRunningProcesses();
                                File root = new File(MP_ALL_Application.tempAudioDirPath);
                                File[] files = root.listFiles();
                                // listFiles returns null when the folder does not exist, so the
                                // loop is skipped.
                                if (files != null) {
                                    for (int i = 0; i < files.length; i++) {
                                        files[i].delete();
                                    }
                                }

                                // Rescans the temp audio directory so MediaStore reflects the
                                // deleted files.
                                String mergedDir = MP_ALL_Application.tempAudioDirPath;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    MediaScannerConnection.scanFile(MP_ALL_AudioOmitterProgressActivity.this, new String[]{mergedDir}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {

                                            System.out.println(" Path " + path);
                                            System.out.println(" Uri " + uri);
                                        }
                                    });
                                } else {
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                                }
                                // Finds the MediaStore row whose DATA equals outputFile.
                                String[] projection = new String[]{MediaStore.Audio.AudioColumns._ID};
                                String selection = MediaStore.Audio.Media.DATA + " = ?";
                                String[] selectionArgs = new String[]{outputFile};
                                Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                ContentResolver contentResolver = getContentResolver();
                                Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                                // A row exists only if the job reached onSuccess. In that case the
                                // row is deleted, the path rescanned and the file removed.
                                if (c.moveToFirst()) {
                                    long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));
                                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                                    contentResolver.delete(deleteUri, null, null);
                                    scanFile(MP_ALL_AudioOmitterProgressActivity.this, outputFile);
                                    File file = new File(outputFile);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } else {
                                    System.out.println(" File Not Found In Media Store ");
                                    File file = new File(outputFile);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                c.close();
                                // Runs only when all cleanup steps complete; any exception is just
                                // printed and the activity stays open.
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Declining keeps the conversion running and simply closes the dialog.
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow goes through the same back handling, including the cancel prompt.
                onBackPressed();
                return true;
        }
        // Reports every item as handled, whatever its id.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is null when the screen was created offline, so the lifecycle calls check for it
        // first.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 1000 reruns the permission check, which starts the conversion
        // again if allowed.
        if (requestCode == 1000) {
            startWithPermissionCheck();
        }
    }
}
