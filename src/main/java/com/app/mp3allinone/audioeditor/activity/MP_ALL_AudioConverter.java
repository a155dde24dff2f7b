/*
 * Converts one audio file into another format with ffmpeg, showing progress on a circular bar and
 * in a percentage label, then indexes the result in the media store and opens a preview of it.
 * onCreate reads the input path, target type, bitrate, tags and duration from the intent extras.
 * It then runs the permission check, which leads to startConversion. startConversion loads the
 * ffmpeg binary, builds outputPath and runs the command whose progress lines are measured against
 * totalDurationMs. Pressing back asks before cancelling; cancelling kills ffmpeg and removes the
 * partly written outputPath from both the media store and the disk.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.AudioUtils;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.view.CircularSeekBar;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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

public class MP_ALL_AudioConverter extends AppCompatActivity {
    /**
     * Total input length in milliseconds, parsed from the "totalduration" extra; it is the
     * denominator of every progress percentage and stays 0 if the extra is missing or not a
     * number.
     */
    private long totalDurationMs;

    private Toolbar toolbar;
    private InterstitialAd interstitialAd;
    private CircularSeekBar progressSeekBar;
    private TextView progressCountText;
    private TextView songNameText;
    private TextView warningText;
    private LinearLayout nativeAdLayout;
    private String inputFilePath;
    private String totalDurationText;
    private String bitRate;
    private String outputPath;
    private String fileName;
    private String fileType;
    private String albumName;
    private String artistName;
    private long durationMs;
    private FFmpeg ffmpeg;
    /**
     * Only read in onBackPressed, where true skips the cancel dialog and returns to the home
     * screen.
     */
    private Boolean isFinished = Boolean.valueOf(false);
    private AdView nativeAd;
    private boolean adShowing = false;
    private String durationText = "";
    /**
     * Completes requestStoragePermission: a grant starts the conversion, and a denial closes the
     * screen because nothing can be converted without read access.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public final void onPermissionGranted() {
            startConversion();
        }

        @Override
        public final void onPermissionDenied() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on while converting
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If a preloaded full-screen ad is ready, the permission check (and so the conversion) is
        // deferred to onAdClosed, so ffmpeg starts only after the ad is dismissed.
        interstitialAd = MP_ALL_Application.getFullScreenAd();
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            MP_ALL_Application.showFullScreenAd();
            adShowing = true;
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    checkStoragePermission();
                }
            });
        }
        setContentView(R.layout.activity_mixing);
        if (getIntent().getExtras() != null) {
            fileName = getIntent().getExtras().getString("filename");
            fileType = getIntent().getExtras().getString("fileType");
            albumName = getIntent().getExtras().getString("album_");
            artistName = getIntent().getExtras().getString("artist_");
            inputFilePath = getIntent().getExtras().getString("inputfile");
            totalDurationText = getIntent().getExtras().getString("totalduration");
            // The "sampleRate" extra is kept as bitRate and later passed to ffmpeg's -b:a option,
            // so it must hold a bitrate string ffmpeg accepts.
            bitRate = getIntent().getExtras().getString("sampleRate");
            try {
                totalDurationMs = Long.parseLong(totalDurationText);
                durationMs = totalDurationMs;
                // Splits durationMs into hours, minutes and seconds by subtracting the whole
                // larger units; for example 3723000 ms gives 1 h, 62 − 60 = 2 min and 3723 − 3720
                // = 3 s, formatted as "01:02:03".
                durationText = String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours(durationMs)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(durationMs) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMs))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs)))});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        songNameText = (TextView) findViewById(R.id.SongNameMixing);
        warningText = (TextView) findViewById(R.id.SongWarninngMixing);
        progressCountText = (TextView) findViewById(R.id.ProgressCountTextView);
        progressSeekBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);
        // The bar only displays progress, so touch is disabled to stop the user from dragging it.
        progressSeekBar.setIsTouchEnabled(false);
        ViewUtil.applyFont(songNameText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(warningText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(progressCountText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.Audio_convert));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // When no ad was shown, nothing else will trigger the permission check, so it runs here
        // directly.
        if (!adShowing) {
            checkStoragePermission();
            adShowing = false;
        }
        nativeAdLayout = (LinearLayout) findViewById(R.id.MixingNativeLayout);
        // The banner is only created while online, so nativeAd stays null offline and the
        // lifecycle methods below check for that.
        if (NetworkUtil.isOnline(this)) {
            nativeAd = MP_ALL_Application.createBannerAd(this);
            nativeAdLayout.addView(nativeAd);
        }
    }

    /**
     * Creates the folder and any missing parents; an existing folder is left as is.
     */
    private static void createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * On versions where VersionUtils.isMarshmallow returns false the conversion starts without a
     * permission check.
     */
    private void checkStoragePermission() {
        if (VersionUtils.isMarshmallow()) {
            requestStoragePermission();
        } else {
            startConversion();
        }
    }

    /**
     * Starts at once if read access is already held; otherwise the request's outcome arrives
     * through permissionCallback.
     */
    private void requestStoragePermission() {
        if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startConversion();
            return;
        }
        PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, this.permissionCallback);
    }

    /**
     * Passes the request code and grant results on to PermissionHelper, which was given
     * permissionCallback in requestStoragePermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Ensures the output folder exists, prepares ffmpeg, fixes outputPath from the sanitised file
     * name plus "." and fileType, and then runs the command.
     */
    private void startConversion() {
        if (NetworkUtil.isOnline(this)) {
            MP_ALL_Application.loadSecondaryAd(this);
        }
        createDirectory(MP_ALL_Application.converterDirPath);
        loadFfmpeg();
        outputPath = buildOutputPath(fileName, "." + fileType);
        System.out.println("=======save_file_path===" + outputPath);
        executeConversion();
    }

    /**
     * Reuses one FFmpeg instance across calls; loadBinary reports its outcome through the handler
     * rather than by return value.
     */
    private void loadFfmpeg() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            // Both onFailure() here and the exception caught below lead to the not-supported dialog.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public final void onFailure() {
                    showNotSupportedDialog();
                }

                @Override
                public final void onSuccess() {
                    Log.d("ACA", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showNotSupportedDialog();
        } catch (Exception e) {
            Log.d("ACA", "EXception no controlada : " + e);
        }
    }

    /**
     * Non-cancelable dialog whose only button closes the activity; every ffmpeg failure path in
     * this class ends here.
     */
    private void showNotSupportedDialog() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.not_supported)).setMessage(getString(R.string.device_not_supported)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * The "-y" flag overwrites an existing output without asking. A missing album or artist extra
     * is concatenated as the text "null". The bitrate and tags come before the output path, where
     * ffmpeg applies them.
     */
    private void executeConversion() {
        warningText.setText(getString(R.string.converting));
        // "-y" overwrites an existing output without asking. A missing album or artist extra is
        // concatenated as the text "null". The bitrate and tags come before the output path,
        // where ffmpeg applies them.
        String[] cmd = new String[]{"-y", "-i", inputFilePath, "-b:a", bitRate, "-preset", "ultrafast", "-hide_banner", "-metadata", "album=" + albumName, "-metadata", "artist=" + artistName, outputPath};
        runFfmpegCommand(cmd);
    }

    /**
     * Runs the command asynchronously; the handler drives the UI, and a command that is already
     * running is treated like a failure.
     */
    private void runFfmpegCommand(final String[] cmd) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public final void onFailure(String message) {
                    showNotSupportedDialog();
                }

                @Override
                public final void onSuccess(String message) {
                    // Forces the display to 100% since the last progress line may report less than
                    // the full duration.
                    Log.d("ACA", "SUCCESS with output : " + message);
                    progressCountText.setText("100%");
                    progressSeekBar.setProgress(100);
                    // Scanning registers the new file with the media store; only once the scan
                    // completes is the preview opened with the scanned path under "newsonguri" and
                    // this screen closed.
                    MediaScannerConnection.scanFile(MP_ALL_AudioConverter.this, new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public final void onScanCompleted(String path, Uri uri) {
                            System.out.println(" Path " + path);
                            System.out.println(" Uri " + uri);
                            Intent startIntent = new Intent(MP_ALL_AudioConverter.this, MP_ALL_AudioPreviewActivity.class);
                            startIntent.putExtra("newsonguri", path);
                            startActivity(startIntent);
                            finish();
                        }
                    });
                }

                @Override
                public final void onProgress(String message) {
                    // ffmpeg progress lines look like "size= 512kB time=00:01:05.20 bitrate=…";
                    // the lookbehind grabs the text after "time=" up to the next space, here
                    // "00:01:05.20".
                    double durVal = (double) totalDurationMs;
                    // Read the current position from ffmpeg's "time=" progress output
                    String timeStr = new Scanner(message).findWithinHorizon(Pattern.compile("(?<=time=)[^ ]*"), 0);
                    if (timeStr != null) {
                        timeStr = timeStr.trim().replace(" ", "");
                        // Percentage is the parsed position divided by the total; for example a
                        // position of 50000 against a totalDurationMs of 200000 gives 25. With a
                        // total of 0 a non-zero position divides to infinity, casts to
                        // Integer.MAX_VALUE and is clamped to 100.
                        int time = (int) (100.0d * (((double) AudioUtils.parseTime("HH:mm:ss.SS", timeStr)) / durVal));
                        if (time >= 100) {
                            time = 100;
                        }
                        progressSeekBar.setProgress(time);
                        progressCountText.setText(String.valueOf(time) + "%");
                        // The "position / total" label is only updated while the parsed position
                        // is still below the total length.
                        if (!(timeStr == null || AudioUtils.parseTime("HH:mm:ss.SS", timeStr) >= totalDurationMs)) {
                            songNameText.setText(timeStr + "  /  " + AudioUtils.formatDuration(Long.valueOf(totalDurationMs)));
                        }
                    }
                }

                @Override
                public final void onStart() {
                    Log.d("ACA", "Started command : ffmpeg " + cmd);
                }

                @Override
                public final void onFinish() {
                    Log.d("ACA", "Finished command : ffmpeg " + cmd);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            showNotSupportedDialog();
        }
    }

    /**
     * Keeps only letters and digits from the name, so "My Song (live)" with ".mp3" becomes
     * "MySonglive.mp3" in the converter folder. A name with none of those yields just the
     * extension as the file name, and a null name throws.
     */
    private static String buildOutputPath(String originalName, String extension) {
        File dir = new File(MP_ALL_Application.converterDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String readableName = "";
        for (int i = 0; i < originalName.length(); i++) {
            if (Character.isLetterOrDigit(originalName.charAt(i))) {
                readableName = readableName + originalName.charAt(i);
            }
        }
        return new File(dir, readableName.replaceAll(" ", "_") + extension).getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        // A finished conversion returns to the home screen with CLEAR_TOP, dropping the activities
        // above it, instead of asking to cancel.
        if (isFinished.booleanValue()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            startActivity(new Intent(this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }
        new MaterialDialog.Builder(this).title(getString(R.string.cancel_convert)).titleColor(getResources().getColor(R.color.colorPrimaryDark)).content(getString(R.string.cancel_convert_msg)).positiveText(getString(R.string.yes)).positiveColor(getResources().getColor(R.color.green)).negativeText(getString(R.string.no)).negativeColor(getResources().getColor(R.color.red)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    // Stops the running ffmpeg first so it cannot keep writing to the file deleted
                    // below.
                    ffmpeg.killRunningProcesses();
                    // Remove the partially written output from the media store and disk
                    String[] file_name_arr = new String[]{"_id"};
                    String[] file_arr = new String[]{outputPath};
                    Uri uriExternal = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver cr = getContentResolver();
                    // Looks up the media store row whose _data column equals outputPath; only the
                    // _id is needed to delete that row.
                    Cursor c = cr.query(uriExternal, file_name_arr, "_data = ?", file_arr, null);
                    if (c.moveToFirst()) {
                        long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                        cr.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
                        // Rescans the path so the media store drops the deleted entry; very old
                        // versions instead broadcast a media-mounted intent for external storage.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            MediaScannerConnection.scanFile(MP_ALL_AudioConverter.this, new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public final void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }
                        File file = new File(outputPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else {
                        System.out.println(" File Not Found In Media Store ");
                        File file = new File(outputPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    c.close();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it gets the same cancel confirmation;
     * every other item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return true;
        }
        onBackPressed();
        return true;
    }

    /**
     * The banner ad, when present, follows the activity's resume, pause and destroy so it stops
     * loading in the background and releases its resources.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (nativeAd != null) {
            nativeAd.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nativeAd != null) {
            nativeAd.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * A result for request code 1000 reruns the storage permission check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            checkStoragePermission();
        }
    }

    /**
     * Returning true without inflating anything shows an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
