/*
 * Converts a video file into an audio file with the bundled FFmpeg library and shows progress
 * while it runs. onCreate reads the input path, output name, extension and duration from the
 * launching intent and binds the views. If a full-screen ad is ready, it shows the ad and defers
 * the work until the ad closes. checkPermissionAndExtract then makes sure storage can be read
 * before startExtraction builds and runs the FFmpeg command. The progress callbacks update the
 * circular bar, and on success the new file is added to the media store and opened in the preview
 * screen. Pressing back or the up arrow while the command runs asks whether to cancel; on yes it
 * kills the process and deletes the partial output.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.AudioUtils;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.CircularSeekBar;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class MP_ALL_VideotoAudioActivity extends AppCompatActivity {

    private AdView adView;
    private InterstitialAd interstitialAd;

    private Toolbar toolbar;

    /**
     * Container that receives the banner ad; it is only looked up once extraction starts.
     */
    private LinearLayout mixingNativeLayout;
    /**
     * Length of the input taken from the "totalduration" extra; used as the 100% mark for progress
     * and as the stored media duration.
     */
    private long inputDuration;
    private FFmpeg ffmpeg;
    long totalDuration;
    long duration;
    TextView progressCountView, songNameView;
    CircularSeekBar seekBar;
    private TextView songWarningView;
    Song song;
    LinearLayout decodeViewLayout;
    private String durationText = "";
    private String fileName;
    private String fileType;
    private String inputFile;
    /**
     * Set when onCreate shows the full-screen ad, so extraction waits for the ad to close instead
     * of starting at once.
     */
    private boolean adShown =false;
    /**
     * Absolute path of the output file chosen by startExtraction; onBackPressed deletes it when
     * the user cancels.
     */
    private String outputPath;

    /**
     * Receives the result of the runtime permission request. A grant continues straight into
     * extraction and a denial closes the screen, because nothing can be converted without reading
     * the input.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            startExtraction();
        }

        @Override
        public void onPermissionDenied() {
            finish();
        }
    };


    /**
     * Runtime permissions only exist from Marshmallow on; older versions grant storage access at
     * install time, so they extract directly. When the permission is missing, the outcome arrives
     * later through permissionCallback.
     */
    private void checkPermissionAndExtract() {
        if (VersionUtils.isMarshmallow()) {
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                startExtraction();
            } else {
                PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCallback);
            }
        } else {
            startExtraction();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system's answer on to PermissionHelper, which was handed permissionCallback
        // when the request was made.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Requires the views from onCreate to be bound already, because seekBar and the text views are
     * used here and in the FFmpeg callbacks.
     */
    private void startExtraction() {
        mixingNativeLayout = (LinearLayout) findViewById(R.id.MixingNativeLayout);

        if (NetworkUtil.isOnline(this)) {
            adView = MP_ALL_Application.createBannerAd(this);
            mixingNativeLayout.addView(adView);
        }

        try {
            // Reuses one FFmpeg instance across calls; onBackPressed also relies on this field to
            // check for and kill a running command.
            if (ffmpeg == null)
                ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    Toast.makeText(MP_ALL_VideotoAudioActivity.this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }

        // Preloads another ad for later use, only when a network is available.
        if (NetworkUtil.isOnline(this)) {
            MP_ALL_Application.loadSecondaryAd(this);
        }


        try {
            totalDuration = inputDuration;
            duration = inputDuration;

            // Splits the millisecond duration into zero-padded hours, minutes and seconds. For
            // example 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds,
            // so "01:02:05".
            durationText = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration), TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        } catch (Exception e) {
        }

        // The bar only shows progress, so the user cannot drag it.
        seekBar.setIsTouchEnabled(false);

        File file = new File(MP_ALL_Application.extracterDirPath);
        if (!file.exists())
            file.mkdirs();

        // Only the extension gets a leading dot; the base name is used as given.
        String fileName = this.fileName;
        String fileType = "." + this.fileType;
        File finalfile = new File(file, fileName + fileType);

        // Append a counter to the name until no file with that name exists
        int counter = 0;
        // The counter is placed straight after the name with no separator. If "song.mp3" and
        // "song1.mp3" both exist, the loop stops at "song2.mp3".
        while (finalfile.exists()) {
            counter++;
            finalfile = new File(file, fileName + counter + fileType);
        }
        outputPath = finalfile.getAbsolutePath();

        // "-y" overwrites without prompting, since the loop above already picked a free name.
        // "-vn" drops the video stream. The options come before the output path, where ffmpeg
        // applies them.
        String[] cmd = new String[]{"-y", "-i", inputFile, "-vn", "-preset", "ultrafast", "-hide_banner", "-metadata", "ic_album=MP3-All in one", "-metadata", "ic_artist=Audio Extractor", outputPath};
        // The anonymous handler below can only capture final locals, so the path and name are
        // copied here.
        final String outPath = outputPath;
        final String name = fileName;
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String message) {
                    // Position and total must use the same time unit for the ratio to be a
                    // percentage. For example 30,000 of 120,000 gives (30000 / 120000) * 100 = 25.
                    double progress = totalDuration;
                    Scanner scanner = new Scanner(message);
                    // ffmpeg reports the processed position as "time=HH:mm:ss.SS"
                    String stats = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[^ ]*"), 0);
                    // Lines without a "time=" field, such as header output, leave the progress
                    // unchanged.
                    if (stats != null) {
                        stats = stats.trim().replace(" ", "");
                        double currentDuration = AudioUtils.parseTime("HH:mm:ss.SS", stats);

                        int percentage = (int) ((currentDuration / progress) * 100);
                        // Caps the value at 100 in case the reported position runs past the
                        // expected length.
                        if (percentage >= 100)
                            percentage = 100;
                        seekBar.setProgress(percentage);
                        progressCountView.setText(percentage + "%");

                        // The elapsed and total text is updated only while the position is still
                        // below the total.
                        if (stats != null && AudioUtils.parseTime("HH:mm:ss.SS", stats) < totalDuration)
                            songNameView.setText(stats + "  /  " + AudioUtils.formatDuration(totalDuration));
                    }
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(MP_ALL_VideotoAudioActivity.this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    progressCountView.setText("0%");
                    seekBar.setProgress(0);
                }

                @Override
                public void onSuccess(String message) {
                    // The bar is reset before the screen moves on to the preview.
                    progressCountView.setText("0%");
                    seekBar.setProgress(0);

                    // Register the extracted file in the media store
                    ContentValues values = new ContentValues();
                    long current = System.currentTimeMillis();
                    values.put(MediaStore.MediaColumns.TITLE, name);
                    // The media store keeps DATE_ADDED in seconds, so the millisecond clock is
                    // divided by 1000.
                    values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (current / 1000));
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                    values.put(MediaStore.MediaColumns.DATA, outPath);
                    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
                    values.put(MediaStore.Audio.Media.ARTIST, "Audio Extractor");

                    // Looks for an existing album whose name is the app name, so extracted files
                    // are grouped under one album.
                    Cursor c = getContentResolver().query(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.AlbumColumns.ALBUM,
                                    MediaStore.Audio.AlbumColumns.ALBUM_KEY,
                                    MediaStore.Audio.AlbumColumns.ARTIST},
                            MediaStore.Audio.AlbumColumns.ALBUM + " = ?",
                            new String[]{MP_ALL_VideotoAudioActivity.this.getResources().getString(R.string.app_name)}, MediaStore.Audio.AlbumColumns.ALBUM_KEY);

                    // When that album already exists, the file is linked to it by ID; otherwise
                    // only the album name is set in the values.
                    if (c != null && c.moveToFirst()) {
                        values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, c.getLong(c.getColumnIndex(MediaStore.Audio.Albums._ID)));
                    } else
                        values.put(MediaStore.Audio.AudioColumns.ALBUM, getResources().getString(R.string.app_name));
                    if (c != null)
                        c.close();
                    // Stores the duration from the intent rather than one measured from the output
                    // file.
                    values.put(MediaStore.Audio.Media.DURATION, duration);
                    Uri audioUri = getContentResolver().insert(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    // Asks the media scanner to pick up the newly inserted entry.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, audioUri));
                    // From Ice Cream Sandwich on, a scan is requested through
                    // MediaScannerConnection; older versions fall back to the media-mounted
                    // broadcast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        MediaScannerConnection
                                .scanFile(
                                        MP_ALL_VideotoAudioActivity.this,
                                        new String[]{Environment
                                                .getExternalStorageDirectory()
                                                .toString()},
                                        null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(
                                                    String path, Uri uri) {
                                            }
                                        });
                    } else {
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://"
                                        + Environment
                                        .getExternalStorageDirectory())));
                    }
                    // Hides the progress layout, then reloads the new file as a Song and hands its
                    // path to the preview screen under "newsonguri". This activity then finishes,
                    // so going back does not return to a finished conversion.
                    decodeViewLayout.setVisibility(View.GONE);
                    song = SongLoader.getSongFromPath(outPath, MP_ALL_VideotoAudioActivity.this);
                    Intent intent = new Intent(MP_ALL_VideotoAudioActivity.this, MP_ALL_AudioPreviewActivity.class);
                    intent.putExtra("newsonguri", song.filePath);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Shown when another FFmpeg command is already running and this one cannot start.
            Toast.makeText(this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If a full-screen ad is already loaded, it is shown first. Extraction is started from its
        // close listener, so the two do not run at the same time.
        interstitialAd = MP_ALL_Application.getFullScreenAd();
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            MP_ALL_Application.showFullScreenAd();
            adShown = true;
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    checkPermissionAndExtract();
                }
            });
        }
        // Keeps the screen awake during a long conversion; the flag is cleared again when the user
        // leaves through back.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_mixing);

        String dirPath = MP_ALL_Application.converterDirPath;
        File newFolder = new File(dirPath);
        if (!newFolder.exists())
            newFolder.mkdirs();

        // getExtras() must not be null: the launching intent has to carry "filename", "fileType",
        // "inputfile" and "totalduration".
        fileName = getIntent().getExtras().getString("filename");
        fileType = getIntent().getExtras().getString("fileType");
        inputFile = getIntent().getExtras().getString("inputfile");
        inputDuration = getIntent().getExtras().getLong("totalduration");

        decodeViewLayout = (LinearLayout) findViewById(R.id.DecodeViewLayout);
        progressCountView = (TextView) findViewById(R.id.ProgressCountTextView);
        songWarningView = (TextView) findViewById(R.id.SongWarninngMixing);
        songNameView = (TextView) findViewById(R.id.SongNameMixing);
        seekBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);

        ViewUtil.applyFont(songWarningView, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(songNameView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(progressCountView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.Audio_extracter));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // Without an ad, extraction starts here, only after every view above has been bound.
        if (!adShown) {
            checkPermissionAndExtract();
            adShown = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Sends the toolbar's up arrow through onBackPressed so that it also asks for
            // confirmation while a conversion runs.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // An ffmpeg command is still running
        if (ffmpeg.isFFmpegCommandRunning()) {
            // Asks whether to cancel the running conversion before leaving the screen.
            new MaterialDialog.Builder(this).title(getString(R.string.cancel_extract)).titleColor(getResources().getColor(R.color.colorPrimaryDark)).content(getString(R.string.cancel_extract_msg)).positiveText(getString(R.string.yes)).positiveColor(getResources().getColor(R.color.green)).negativeText(getString(R.string.no)).negativeColor(getResources().getColor(R.color.red))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            try {

                                // Clears the keep-awake flag, stops FFmpeg, and removes the partly
                                // written output file before closing.
                                MP_ALL_VideotoAudioActivity.this.getWindow().clearFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                ffmpeg.killRunningProcesses();
                                File file = new File(outputPath);
                                if (file.exists())
                                    file.delete();
                                MP_ALL_VideotoAudioActivity.this.finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Choosing no only closes the dialog and lets the conversion carry on.
                    dialog.dismiss();
                }
            }).show();

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onBackPressed();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner exists only if the device was online when extraction started, hence the null
        // checks in each lifecycle method.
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

}
