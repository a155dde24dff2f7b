/*
 * Joins the songs passed in the launching intent into one MP3 in the merger directory and shows
 * progress on a circular bar. After the storage permission check, startMerge turns the list into
 * SongItems and starts ConvertTask, which writes each track to a temp file and fills mergedTracks.
 * Its onPostExecute then starts MergeTask, which concatenates those files, encodes the result to
 * mergerDirPath/FileName.mp3, registers it in MediaStore and opens the preview screen. MergeTask
 * reads mergedTracks, totalDurationMs and durationSeconds, so ConvertTask has to finish first.
 * Cancelling from the back dialog sets static cancel flags, cancels the tasks and returns home.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.model.SongItem;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.AudioAnalyzer;
import com.app.mp3allinone.audioeditor.utils.CancelFlags;
import com.app.mp3allinone.audioeditor.utils.DecodeCancelFlags;
import com.app.mp3allinone.audioeditor.utils.HashUtils;
import com.app.mp3allinone.audioeditor.utils.LineHandler;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.view.CircularSeekBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MP_ALL_MergNowActivity extends PlayerActivity {
    private TextView songNameTextView;
    private TextView progressTextView;
    private TextView songPathTextView;
    private TextView warningTextView;
    private LinearLayout nativeAdLayout;
    /**
     * Only cleared, once the merged song is published; nothing in this class adds to it.
     */
    Set<SongItem> processedTracks = new HashSet();
    private Toolbar toolbar;
    private CircularSeekBar seekBar;
    private RelativeLayout percentLayout;
    /**
     * Tracks that ConvertTask has finished, in input order, and MergeTask's source list. For
     * tracks run through AudioAnalyzer, filePath already points at the temp copy.
     */
    private List<SongItem> mergedTracks = new ArrayList<>();
    /**
     * Sum of the songs' duration fields times 1000, used as the divisor for MergeTask's progress
     * percentage; while it is zero, those updates are skipped.
     */
    private long totalDurationMs;
    /**
     * Set true only after the merged file is published; from then on Back goes home instead of
     * offering to cancel.
     */
    Boolean finished = Boolean.FALSE;
    /**
     * Set by MergeTask on its background thread before it returns. onCancelled uses it to remove
     * partial output and onPostExecute uses it to register the result.
     */
    private String outputPath;
    /**
     * FileName extra: the title of the output file and of its MediaStore entry. When it is null,
     * no merge is started.
     */
    private String fileName;
    /**
     * Song loaded from the output path after insertion; its filePath is what the preview screen
     * receives.
     */
    Song mergedSong;
    /**
     * Unscaled sum of the songs' duration fields, stored as the duration of the MediaStore entry.
     */
    long durationSeconds;

    private ConvertTask convertTask;
    private MergeTask mergeTask;

    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Songs from the Mergerlist extra, in the order in which they are joined.
     */
    private ArrayList<Song> mergerList;

    /**
     * SongItem copies of mergerList built by startMerge. ConvertTask changes their filePath in
     * place.
     */
    private ArrayList<SongItem> selectedTracks;
    /**
     * sav_as extra: "0" to "3" flag the output as music, alarm, notification or ringtone, and any
     * other value sets no flag.
     */
    String saveAs;
    /**
     * True when an interstitial was shown in onCreate; the permission check then waits for the ad
     * to close instead of running straight away.
     */
    private boolean adReady = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Keeps the display awake while this window is visible, so the device does not sleep
        // during a long conversion and encode.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        interstitialAd = MP_ALL_Application.getFullScreenAd();
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            MP_ALL_Application.showFullScreenAd();
            adReady = true;
            // In this branch the permission check, and with it the whole merge, starts only when
            // the ad is dismissed.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    checkStoragePermission();
                }
            });
        }

        setContentView(R.layout.activity_mixing);

        // Both the output directory and the temp directory must exist before either task writes
        // into them.
        ensureDirectory(MP_ALL_Application.mergerDirPath);

        ensureDirectory(MP_ALL_Application.mergerTempDirPath);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.songPathTextView = (TextView) findViewById(R.id.songpathTextView);
        this.warningTextView = (TextView) findViewById(R.id.SongWarninngMixing);
        this.songNameTextView = (TextView) findViewById(R.id.SongNameMixing);
        this.progressTextView = (TextView) findViewById(R.id.ProgressCountTextView);
        this.seekBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);
        // The bar only reports progress, so touch must not move it.
        this.seekBar.setIsTouchEnabled(false);
        this.percentLayout = (RelativeLayout) findViewById(R.id.PercentLayoutMixing);
        ViewUtil.applyFont(this.progressTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(this.songNameTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(this.songPathTextView, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(this.warningTextView, "HelveticaNeue Light.ttf");
        if (this.toolbar != null) {
            this.toolbar.setTitle(getString(R.string.audio_merger));
            setSupportActionBar(this.toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // Without a shown ad nothing else would start the flow, so the check runs here directly.
        if (!adReady) {
            checkStoragePermission();
        }

        nativeAdLayout = (LinearLayout) findViewById(R.id.MixingNativeLayout);
        // The banner is created only when a network is available; otherwise adView stays null.
        if (NetworkUtil.isOnline(MP_ALL_MergNowActivity.this)) {

            adView = MP_ALL_Application.createBannerAd(MP_ALL_MergNowActivity.this);
            nativeAdLayout.addView(adView);
        }

    }

    private static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private void checkStoragePermission() {
        // Runtime permissions exist only from Marshmallow on. Older versions grant storage at
        // install, so the data is loaded directly.
        if (VersionUtils.isMarshmallow()) {
            requestStoragePermission();
        } else {
            loadIntentData();
        }
    }

    private void requestStoragePermission() {

        // Permission already held goes straight on. Otherwise the request result reaches
        // permissionCallback through onRequestPermissionsResult.
        if (PermissionHelper.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadIntentData();

        } else {

            PermissionHelper.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCallback);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionHelper, which then calls the granted or denied branch of
        // permissionCallback.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Granted continues into loadIntentData. Denied closes the screen, because the songs cannot be
     * read.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {

        @Override
        public final void onPermissionGranted() {
            loadIntentData();
        }

        @Override
        public final void onPermissionDenied() {
            finish();
        }

    };

    private void loadIntentData() {

        // The intent must carry extras, because getExtras() is dereferenced without a check.
        this.mergerList = getIntent().getParcelableArrayListExtra("Mergerlist");
        this.fileName = getIntent().getExtras().getString("FileName");
        this.saveAs = getIntent().getExtras().getString("sav_as");
        new ArrayList();
        // Mirrors every progress value into the percent label; for example, 42 shows as "42%".
        this.seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnProgressChangeListener() {
            @Override
            public final void onProgressChanged(int i) {
                MP_ALL_MergNowActivity.this.progressTextView.setText(i + "%");
            }
        });
        startMerge();

    }

    private void startMerge() {
        // Preloads another full-screen ad while online; the merge below does not use its result.
        if (NetworkUtil.isOnline(MP_ALL_MergNowActivity.this)) {

            MP_ALL_Application.loadSecondaryAd(MP_ALL_MergNowActivity.this);

        }

        this.selectedTracks = new ArrayList<>();
        // Each song becomes a SongItem carrying its MediaStore MIME type, which decides how
        // ConvertTask handles it, and its duration is added to the total.
        for (int i = 0; i < this.mergerList.size(); i++) {
            Song song = this.mergerList.get(i);
            SongItem songItem = new SongItem();
            songItem.id = song.id;
            songItem.duration = song.duration;
            songItem.album = song.albumName;
            songItem.mimeType = queryMimeType(song);
            songItem.title = song.title;
            songItem.filePath = song.filePath;
            this.selectedTracks.add(songItem);
            this.totalDurationMs += (long) song.duration;
        }
        // Example: durations 120 and 60 give durationSeconds 180 and, after the next line,
        // totalDurationMs 180000.
        this.durationSeconds = this.totalDurationMs;
        this.totalDurationMs *= 1000;

        // The percent display is shown before conversion starts, so the first progress updates are
        // visible.
        this.percentLayout.setVisibility(View.VISIBLE);
        this.convertTask = new ConvertTask();

        this.convertTask.execute(new Void[0]);
    }

    private String queryMimeType(Song song) {
        String mimeType = "";
        // Matches on the song id. If several rows match, the last one wins; with none the empty
        // string is returned, which ConvertTask treats as not WMA.
        Cursor query = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"mime_type"}, "_id == ?", new String[]{String.valueOf(song.id)}, null);
        while (query.moveToNext()) {
            mimeType = query.getString(0);
        }
        query.close();
        return mimeType;
    }

    @Override
    public void onBackPressed() {
        // After publishing, Back returns to home with CLEAR_TOP rather than offering a cancel.
        if (this.finished.booleanValue()) {
            startActivity(new Intent(this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }
        // Yes raises the static flags in CancelFlags and DecodeCancelFlags and cancels whichever
        // task objects exist; the cancelled task's onCancelled then cleans up and goes home. No
        // only closes the dialog.
        new MaterialDialog.Builder(this).title(getString(R.string.cancel_merge)).titleColor(getResources().getColor(R.color.colorPrimaryDark)).content(getString(R.string.cancel_merge_msg)).positiveText(getString(R.string.yes)).positiveColor(getResources().getColor(R.color.green)).negativeText(getString(R.string.no)).negativeColor(getResources().getColor(R.color.red)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                try {

                    if (mergeTask != null) {
                        CancelFlags.cancelMix = true;
                        CancelFlags.cancelAll = true;
                        mergeTask.cancel(true);
                    }
                    if (convertTask != null) {
                        DecodeCancelFlags.cancelDecode = true;
                        DecodeCancelFlags.cancelAll = true;
                        convertTask.cancel(true);
                    }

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
     * Second stage: joins the converted tracks, encodes them with LineHandler into
     * mergerDirPath/title.mp3 and publishes the result. The Boolean result says whether that file
     * exists.
     */
    final class MergeTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Output name without extension, taken from the FileName extra.
         */
        String title;

        public MergeTask(String title) {
            this.title = title;
        }

        @Override
        protected final void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            // Once cancel has been called, AsyncTask delivers onCancelled instead of
            // onPostExecute. Partial output is removed here: the MediaStore row whose _data equals
            // outputPath is deleted if present, the path is rescanned, and then the file itself is
            // deleted.
            if (isCancelled()) {
                MP_ALL_MergNowActivity mergingActivity = MP_ALL_MergNowActivity.this;
                String path = MP_ALL_MergNowActivity.this.outputPath;
                ContentResolver contentResolver = mergingActivity.getContentResolver();
                Cursor query = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data = ?", new String[]{path}, null);
                if (query.moveToFirst()) {
                    long id = query.getLong(query.getColumnIndexOrThrow("_id"));
                    contentResolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
                    mergingActivity.scanFile(path);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    File file2 = new File(path);
                    if (file2.exists()) {
                        file2.delete();
                    }
                }
                query.close();
                // Whether or not a row was found, the user is sent back to home.
                MP_ALL_MergNowActivity.this.startActivity(new Intent(MP_ALL_MergNowActivity.this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            }
        }

        @Override
        protected final void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // False means joining threw or no output file exists; the user sees the
            // unsupported-device message and the screen closes.
            if (!bool.booleanValue()) {
                Toast.makeText(MP_ALL_MergNowActivity.this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
                finish();
            } else if (!isCancelled()) {
                MP_ALL_MergNowActivity mergingActivity = MP_ALL_MergNowActivity.this;
                String path = MP_ALL_MergNowActivity.this.outputPath;
                String songTitle = this.title;
                // The temp copies and the joined temp file are no longer needed once the MP3
                // exists, so every file in the temp directory is deleted and the directory is
                // rescanned.
                File[] listFiles = new File(MP_ALL_Application.mergerTempDirPath).listFiles();
                if (listFiles != null) {
                    for (int i = 0; i < listFiles.length; i++) {
                        listFiles[i].delete();
                    }
                }
                mergingActivity.scanFile(MP_ALL_Application.mergerTempDirPath);

                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                ContentValues contentValues = new ContentValues();
                long currentTimeMillis = System.currentTimeMillis();
                contentValues.put("title", songTitle);
                // MediaStore expects seconds here; for example, 5,500 ms becomes 5.
                contentValues.put("date_added", Integer.valueOf((int) (currentTimeMillis / 1000)));
                contentValues.put("mime_type", "audio/mpeg");
                contentValues.put("_data", path);

                // The four checks are independent equality tests, so "0" to "3" each set exactly
                // one flag and any other value leaves the entry unflagged.
                if (mergingActivity.saveAs.contentEquals("0")) {

                    contentValues.put("is_music", Boolean.valueOf(true));

                }

                if (mergingActivity.saveAs.contentEquals("1")) {

                    contentValues.put(MediaStore.Audio.Media.IS_ALARM, Boolean.valueOf(true));

                }
                if (mergingActivity.saveAs.contentEquals("2")) {

                    contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.valueOf(true));

                }
                if (mergingActivity.saveAs.contentEquals("3")) {

                    contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.valueOf(true));

                }

                // Every merged file gets the same fixed artist name.
                contentValues.put("artist", "Mp3 Merger");
                ContentResolver contentResolver = mergingActivity.getContentResolver();
                String[] strArr = {"_id", "album", "album_key", "artist"};
                // If an album named after the app already exists, its id is reused. When the query
                // returns null or no row, the album name itself is stored instead.
                Cursor query = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, strArr, "album = ?", new String[]{mergingActivity.getResources().getString(R.string.app_name)}, "album_key");
                if (query == null || !query.moveToFirst()) {
                    contentValues.put("album", mergingActivity.getResources().getString(R.string.app_name));
                    if (query != null) {
                        query.close();
                    }
                } else {
                    contentValues.put("album_id", Long.valueOf(query.getLong(query.getColumnIndex("_id"))));
                    query.close();
                }
                // The unscaled sum from startMerge, not totalDurationMs.
                contentValues.put("duration", Long.valueOf(mergingActivity.durationSeconds));
                // The new entry is inserted first, then both a scan broadcast for its URI and a
                // path scan are issued.
                Uri insert = mergingActivity.getContentResolver().insert(uri, contentValues);
                mergingActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insert));
                mergingActivity.scanFile(path);
                // SongLoader has to find the file at this path; the preview screen receives its
                // filePath.
                mergingActivity.mergedSong = SongLoader.getSongFromPath(path, mergingActivity);
                mergingActivity.processedTracks.clear();
                // From here on, onBackPressed goes home instead of showing the cancel dialog.
                mergingActivity.finished = Boolean.valueOf(true);
                Intent intent = new Intent(mergingActivity, MP_ALL_AudioPreviewActivity.class);
                intent.putExtra("newsonguri", mergingActivity.mergedSong.filePath);
                mergingActivity.startActivity(intent);
                // Finishing removes this screen from the back stack, so leaving the preview does
                // not come back to a completed merge.
                mergingActivity.finish();

            }
        }

        @Override
        protected final Boolean doInBackground(Void... voidArr) {
            // A single track needs no joining, so its path (the temp copy if it was converted) is
            // encoded directly.
            int size = MP_ALL_MergNowActivity.this.mergedTracks.size();
            boolean single;
            String inputPath;
            if (size == 1) {
                inputPath = MP_ALL_MergNowActivity.this.mergedTracks.iterator().next().filePath;
                single = true;
            } else {
                inputPath = null;
                single = false;
            }
            // Files are appended in mergedTracks order into a temp file named by hashing the track
            // ids joined together. For example, ids 12 and 7 hash the string "127", so the same
            // selection in the same order gives the same name.
            if (!single) {
                File[] files = new File[size];
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < MP_ALL_MergNowActivity.this.mergedTracks.size(); i++) {
                    SongItem songItem = MP_ALL_MergNowActivity.this.mergedTracks.get(i);
                    files[i] = new File(songItem.filePath);
                    stringBuilder.append(songItem.id);
                }
                inputPath = MP_ALL_Application.mergerTempDirPath + "/" + HashUtils.hash(stringBuilder.toString());
                FileOutputStream outputStream = null;
                FileInputStream fileInputStream = null;
                try {
                    // Append the raw bytes of every converted track into one temp file
                    outputStream = new FileOutputStream(inputPath);
                    fileInputStream = new FileInputStream(inputPath);
                    // Each existing file is copied in 1 KB blocks, and a missing file is skipped.
                    // Once cancelled, the current file stops after its next read and each later
                    // file stops after one read, so nothing more is written.
                    for (int i = 0; i < size; i++) {
                        File file = files[i];
                        System.out.println();
                        if (file.exists()) {
                            FileInputStream fileInputStream2 = new FileInputStream(file);
                            SequenceInputStream sequenceInputStream = new SequenceInputStream(fileInputStream, fileInputStream2);
                            byte[] bArr = new byte[1024];
                            try {
                                while (true) {
                                    int read = fileInputStream2.read(bArr);
                                    if (read == -1) {
                                        break;
                                    }
                                    if (isCancelled()) {
                                        fileInputStream2.close();
                                        sequenceInputStream.close();
                                        break;
                                    }
                                    outputStream.write(bArr, 0, read);
                                }
                            } finally {
                                fileInputStream2.close();
                                sequenceInputStream.close();
                            }
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                    return Boolean.valueOf(false);
                } catch (Throwable th) {
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    throw th;
                }
            }
            // LineHandler reports a value j, which becomes a percentage of totalDurationMs on the
            // UI thread; j 90000 with a total of 180000 gives 50. A zero j, a zero total, a result
            // over 100 or a cancelled task leaves the bar unchanged.
            LineHandler handle = LineHandler.create(inputPath, new CancelFlags.ProgressListener() {
                @Override
                public final void onProgress(final long j) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (!MergeTask.this.isCancelled() && j > 0 && MP_ALL_MergNowActivity.this.totalDurationMs > 0) {
                                int i = (int) ((j * 100) / MP_ALL_MergNowActivity.this.totalDurationMs);
                                if (i <= 100) {
                                    MP_ALL_MergNowActivity.this.seekBar.setProgress(i);

                                }
                            }

                        }
                    });

                }
            });

            String savePath = MP_ALL_Application.mergerDirPath + "/" + this.title + ".mp3";
            // A task cancelled before this point skips the encode. outputPath is still set, so
            // onCancelled knows which path to clean up.
            if (!isCancelled()) {
                handle.handle(savePath);

            }
            MP_ALL_MergNowActivity.this.outputPath = savePath;
            // False when joining the tracks failed or the encode left no output (a failed encode
            // removes it). A cancelled task is not published either way.
            return Boolean.valueOf(new File(savePath).exists());
        }

    }

    /**
     * First stage: writes every selected track to a temp file under mergerTempDirPath and collects
     * them in mergedTracks. Per-track progress is published as a fraction from 0 to 1.
     */
    final public class ConvertTask extends AsyncTask<Void, Double, Boolean> {
        @Override
        protected final void onProgressUpdate(Double[] values) {
            super.onProgressUpdate(values);

            // Converts the fraction to whole percent by truncation; 0.375 becomes 37.
            MP_ALL_MergNowActivity.this.seekBar.setProgress((int) (values[0] * 100.0d));

        }

        @Override
        protected final void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // False only when an AudioAnalyzer conversion threw an IOException.
            if (!aBoolean.booleanValue()) {
                Toast.makeText(MP_ALL_MergNowActivity.this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
                finish();
            } else if (!isCancelled()) {
                MP_ALL_MergNowActivity.this.warningTextView.setText(MP_ALL_MergNowActivity.this.getResources().getString(R.string.mergingprocess));
                String filePath = MP_ALL_MergNowActivity.this.fileName;

                // With no FileName extra, nothing further happens and the screen stays as it is.
                if (filePath != null) {
                    // Both directories are created again if absent, before MergeTask writes into
                    // them.
                    File file = new File(MP_ALL_Application.mergerTempDirPath);
                    if (!file.exists()) {

                        file.mkdirs();
                    }

                    File file1 = new File(MP_ALL_Application.mergerDirPath);
                    if (!file1.exists()) {

                        file1.mkdirs();
                    }

                    MP_ALL_MergNowActivity.this.songNameTextView.setText(MP_ALL_MergNowActivity.this.getResources().getString(R.string.wait_merging));

                    // The bar now measures the encode, so it restarts from zero.
                    MP_ALL_MergNowActivity.this.seekBar.setProgress(0);

                    // MergeTask starts only from here, after conversion has ended without failure
                    // or cancellation.
                    MP_ALL_MergNowActivity.this.mergeTask = new MergeTask(filePath);
                    MP_ALL_MergNowActivity.this.mergeTask.execute(new Void[0]);
                }
            }
        }

        @Override
        protected final void onCancelled(Boolean bool) {
            super.onCancelled(bool);
            // Unlike MergeTask, cancelling at this stage deletes nothing before going home.
            if (isCancelled()) {

                MP_ALL_MergNowActivity.this.startActivity(new Intent(MP_ALL_MergNowActivity.this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            }
        }

        @Override
        protected final Boolean doInBackground(Void... voidArr) {
            // Cleared so that items from any earlier run are not joined again.
            MP_ALL_MergNowActivity.this.mergedTracks.clear();
            for (int i = 0; i < MP_ALL_MergNowActivity.this.selectedTracks.size(); i++) {
                if (!isCancelled()) {
                    SongItem item = MP_ALL_MergNowActivity.this.selectedTracks.get(i);
                    final SongItem finalTrack = item;
                    // Views may only be touched on the UI thread, so the current track's title is
                    // posted there.
                    MP_ALL_MergNowActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {

                            MP_ALL_MergNowActivity.this.songNameTextView.setText(finalTrack.title);
                        }
                    });
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(MP_ALL_Application.mergerTempDirPath);
                    stringBuilder.append("/");
                    // The temp name is a hash of the source path, so each distinct source path
                    // gets its own temp file.
                    stringBuilder.append(HashUtils.hash(item.filePath));
                    String saveFileName = stringBuilder.toString();
                    File outputFile = new File(saveFileName);
                    File finalOutputFile = outputFile;
                    // Any MIME type that does not contain x-ms-wma, including the empty string,
                    // goes through AudioAnalyzer. Types that do contain it are copied without
                    // their first 44 bytes.
                    if (!item.mimeType.contains("x-ms-wma")) {
                        if (!isCancelled()) {

                            // The analyzer is opened on the original path. The item is then
                            // pointed at the temp file it writes, so MergeTask reads the converted
                            // copy.
                            AudioAnalyzer wavAnalyzer = AudioAnalyzer.create(item.filePath);
                            AudioAnalyzer analyzer = wavAnalyzer;
                            try {
                                item.filePath = saveFileName;
                                // Each analyzer report is forwarded as a Double to
                                // onProgressUpdate on the UI thread.
                                analyzer.listener = new AudioAnalyzer.ProgressListener() {
                                    @Override
                                    public final void onProgress(double percentComplete) throws IOException {
                                        ConvertTask.this.publishProgress(new Double[]{Double.valueOf(percentComplete)});
                                    }
                                };
                                analyzer.analyze(saveFileName);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return Boolean.valueOf(false);
                            }
                        }
                    } else {

                        FileInputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        try {
                            File inputFile = new File(item.filePath);
                            // The source size is the denominator for this copy's progress
                            // fraction.
                            long fileSize = inputFile.length();
                            inputStream = new FileInputStream(inputFile);
                            outputStream = new FileOutputStream(finalOutputFile);

                            // Skip the 44-byte header of the source file
                            inputStream.read(new byte[44]);
                            byte[] buff = new byte[1024];
                            // The counter starts at 44 because the skipped header counts as
                            // already read.
                            double progressCounter = 44.0d;
                            while (true) {
                                int len = inputStream.read(buff);
                                if (len != -1) {
                                    if (isCancelled()) {
                                        // Once cancelled, the rest is read but no longer written
                                        continue;
                                    } else {
                                        double newProgressCounter;
                                        outputStream.write(buff, 0, len);
                                        double prog = (double) len;

                                        newProgressCounter = progressCounter + prog;
                                        double d = fileSize;
                                        // Example: for a 10,044-byte file, after the first
                                        // 1024-byte block the fraction is 1068 / 10044, about
                                        // 0.106, which shows as 10%.
                                        publishProgress(new Double[]{Double.valueOf(newProgressCounter / d)});
                                        progressCounter = newProgressCounter;

                                    }
                                } else {
                                    inputStream.close();
                                    outputStream.close();
                                    break;
                                }
                            }
                        } catch (FileNotFoundException e) {

                            // A missing source or a read/write error is only logged and the
                            // streams closed. The loop then still adds the item to mergedTracks.
                            e.printStackTrace();
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();

                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        } catch (Throwable th) {

                            // Any other throwable closes both streams and is rethrown.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            throw th;
                        }
                    }
                    // A failed conversion has already ended the task. Only cancelled iterations
                    // are left out.
                    MP_ALL_MergNowActivity.this.mergedTracks.add(item);
                }
            }
            // Reached once every track has been processed, or skipped because of cancellation.
            return Boolean.valueOf(true);
        }
    }

    /**
     * Asks the media scanner to index the path. On API 14 and up it scans that
     * one path; below that it broadcasts a mount event for the whole external storage.
     */
    public final void scanFile(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public final void onScanCompleted(String scannedPath, Uri uri) {
                    // The scan callback only prints the scanned path and the resulting URI to
                    // standard output.
                    StringBuilder stringBuilder = new StringBuilder(" Path ");
                    stringBuilder.append(scannedPath);
                    System.out.println(stringBuilder.toString());
                    StringBuilder stringBuilder2 = new StringBuilder(" Uri ");
                    stringBuilder2.append(uri);
                    System.out.println(stringBuilder2.toString());
                }
            });
            return;
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's Up arrow is handled here. It goes through onBackPressed, so it shows
        // the same cancel dialog or goes home.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // No menu resource is inflated; returning true still lets the empty options menu be
        // displayed.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner exists only if the device was online in onCreate, so each lifecycle forward
        // checks for null.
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
