/*
 * Mixes songs handed over in the launching Intent and saves the result as a new MP3 track. After
 * an optional interstitial and a storage-permission check, loadMixerList reads the extras and
 * prepareMixItems starts a chain of three AsyncTasks. FirstDecodeTask decodes item 0, its
 * onPostExecute starts SecondDecodeTask for item 1, and that task's onPostExecute starts MixTask.
 * The decode tasks point each SongItem at its temp copy and add it to the shared selectedSongs
 * set. MixTask mixes those copies, writes an .aac file through LineHandler and passes it to
 * saveMixedFile, which converts it to MP3 with FFmpeg, registers it in MediaStore and opens the
 * preview.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.app.mp3allinone.audioeditor.converter.AudioConverter;
import com.app.mp3allinone.audioeditor.callback.ScanListener;
import com.app.mp3allinone.audioeditor.format.AudioFormat;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.model.SongItem;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.AudioAnalyzer;
import com.app.mp3allinone.audioeditor.utils.AudioMixer;
import com.app.mp3allinone.audioeditor.utils.CancelFlags;
import com.app.mp3allinone.audioeditor.utils.DecodeCancelFlags;
import com.app.mp3allinone.audioeditor.utils.HashUtils;
import com.app.mp3allinone.audioeditor.utils.LineHandler;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.view.CircularSeekBar;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Fields here are shared between the UI thread and the three inner AsyncTasks. The tasks read and
 * write selectedSongs, mixItems, mixedFilePath and the progress views, so each stage depends on
 * what the stage before it left behind.
 */
public class MP_ALL_AudioMixingNowActivity extends PlayerActivity {

    /**
     * Only the two decode tasks fill this set, each adding its SongItem after filePath points at
     * the temp copy. MixTask uses the set's size to choose between using one file as it is and
     * mixing. A HashSet does not keep insertion order, so the order of files handed to the mixer,
     * and of ids in the hashed temp name, follows the set's iteration order.
     */
    Set<SongItem> selectedSongs = new HashSet();
    String savedFilePath;
    Song savedSongInfo;
    /**
     * Largest duration among the passed songs, chosen in loadMixerList. It is the divisor for the
     * conversion progress in onIndexChanged and is written as the duration column of the saved
     * track.
     */
    Integer durationSeconds;
    private InterstitialAd interstitialAd;
    /**
     * True when onCreate showed a ready interstitial. The permission check and loading then wait
     * for the ad's onAdClosed instead of running at the end of onCreate.
     */
    private boolean interstitialShown = false;
    /**
     * The three stage tasks stay assigned once created. The back dialog tests mixTask, then
     * secondDecodeTask, then firstDecodeTask to find the latest stage started, and cancels only
     * that one.
     */
    private FirstDecodeTask firstDecodeTask;
    private SecondDecodeTask secondDecodeTask;
    private MixTask mixTask;
    private String fileName;
    /**
     * Path of the .aac output in the mixer directory. It is assigned inside MixTask before
     * LineHandler writes it, so it stays null through both decode stages; the back dialog and the
     * onCancelled handlers use it for cleanup.
     */
    private String mixedFilePath;
    private AdView nativeAd;
    private ArrayList<SongItem> mixItems;
    private RelativeLayout percentLayout;
    private TextView ProgressCountTextView;
    private TextView SongNameMixing;
    /**
     * durationSeconds times 1000, the divisor for MixTask's LineHandler progress. For example, 240
     * gives 240000, so a progress of 60000 shows 25%.
     */
    private Integer durationMs;
    private TextView songNameText;
    private TextView songPathText;
    private TextView songArtistText;
    private TextView songFormatText;
    private TextView songDurationText;
    private Toolbar toolbar;
    CircularSeekBar seekBar;
    TextView SongWarningTextView;
    private LinearLayout nativeLayout;
    /**
     * Value of the "sav_as" extra. onFileReady compares it with "0" to "3" to set is_music,
     * is_alarm, is_notification or is_ringtone; any other value sets none of them.
     */
    String saveAsMode;
    private ArrayList<Song> mixerList;
    /**
     * Registered with PermissionHelper in requestStoragePermission. A grant starts loading the
     * list, and a denial closes the screen.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public final void onPermissionGranted() {
            loadMixerList();
        }


        @Override
        public final void onPermissionDenied() {
            finish();
        }
    };
    /**
     * Set in onFileReady once the MP3 is registered. After that, a back press goes straight to the
     * mixer screen instead of asking whether to cancel.
     */
    Boolean mixFinished = false;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // keep the screen on while mixing
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The interstitial comes from the application object and is shown only if it is already
        // loaded. Its close listener then calls checkPermissionAndLoad, so loading is deferred
        // until the user dismisses the ad.
        this.interstitialAd = MP_ALL_Application.getFullScreenAd();
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            MP_ALL_Application.showFullScreenAd();
            this.interstitialShown = true;
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    checkPermissionAndLoad();
                }
            });
        }
        setContentView(R.layout.activity_mixing);
        // Both working directories are created up front. The temp directory receives the decoded
        // copies and the mixed intermediate; the mixer directory receives the .aac and MP3
        // results.
        ensureDirectory(MP_ALL_Application.mixerTempDirPath);
        ensureDirectory(MP_ALL_Application.mixerDirPath);
        this.toolbar = findViewById(R.id.toolbar);
        this.songNameText = findViewById(R.id.songName);
        this.songPathText = findViewById(R.id.songpathTextView);
        this.songArtistText = findViewById(R.id.songartist);
        this.songFormatText = findViewById(R.id.songtypeformate);
        this.songDurationText = findViewById(R.id.songduration);
        this.SongWarningTextView = findViewById(R.id.SongWarninngMixing);
        this.SongNameMixing = findViewById(R.id.SongNameMixing);
        this.ProgressCountTextView = findViewById(R.id.ProgressCountTextView);
        this.seekBar = findViewById(R.id.seekbarMixing);
        // The circular bar only reports progress of decoding, mixing and conversion, so touch
        // input is turned off.
        this.seekBar.setIsTouchEnabled(false);
        this.percentLayout = findViewById(R.id.PercentLayoutMixing);
        ViewUtil.applyFont(this.ProgressCountTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(this.SongNameMixing, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(this.songNameText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(this.songPathText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(this.songArtistText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(this.songFormatText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(this.songDurationText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(this.SongWarningTextView, "HelveticaNeue Light.ttf");
        if (this.toolbar != null) {
            this.toolbar.setTitle(getString(R.string.audio_mixer));
            setSupportActionBar(this.toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // When no interstitial was shown, nothing else starts loading, so the permission check
        // runs here.
        if (!this.interstitialShown) {
            checkPermissionAndLoad();
        }
        this.nativeLayout = (LinearLayout) findViewById(R.id.MixingNativeLayout);
        // The banner is created and added only when the device is online. Otherwise nativeAd stays
        // null, which the lifecycle overrides check for.
        if (NetworkUtil.isOnline(this)) {
            this.nativeAd = MP_ALL_Application.createBannerAd(this);
            this.nativeLayout.addView(this.nativeAd);
        }
    }

    /**
     * Creates the directory and any missing parents. An existing path is left untouched, and a
     * failed mkdirs is not reported.
     */
    private static void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * On Marshmallow and later, READ_EXTERNAL_STORAGE is a runtime permission and must be checked.
     * On earlier versions it is granted at install, so loading starts directly.
     */
    private void checkPermissionAndLoad() {
        if (VersionUtils.isMarshmallow()) {
            requestStoragePermission();
        } else {
            loadMixerList();
        }
    }

    /**
     * Loads at once if the permission is already held. Otherwise the request is made with
     * permissionCallback, which continues in loadMixerList or finishes the activity.
     */
    private void requestStoragePermission() {
        if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadMixerList();
        } else {
            PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The results go to PermissionHelper, which was given permissionCallback when the request
        // was made.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Reads the songs, the output name and the save mode from the launching Intent, then starts
     * decoding. getExtras() must be non-null for the name and mode lookups.
     */
    private void loadMixerList() {
        if (NetworkUtil.isOnline(this)) {
            // A secondary ad is loaded only when the device is online.
            MP_ALL_Application.loadSecondaryAd(this);
        }
        this.mixerList = getIntent().getParcelableArrayListExtra("MixerList");
        this.fileName = getIntent().getExtras().getString("FileName");
        this.saveAsMode = getIntent().getExtras().getString("sav_as");
        // Durations are sorted in descending order, so the first element is the longest. For
        // example, durations 180 and 240 sort to [240, 180], making durationSeconds 240 and
        // durationMs 240000. An empty "MixerList" makes get(0) throw IndexOutOfBoundsException.
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i = 0; i < this.mixerList.size(); i++) {
            arrayList.add(Integer.valueOf(this.mixerList.get(i).duration));
        }
        // longest duration first
        Collections.sort(arrayList, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2.compareTo(o1);
            }
        });
        this.durationSeconds = arrayList.get(0);


        this.durationMs = this.durationSeconds.intValue() * 1000;
        // Progress changes reported by the bar are shown as a percentage label.
        this.seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnProgressChangeListener() {
            @Override
            public final void onProgressChanged(int progress) {
                ProgressCountTextView.setText(progress + "%");
            }
        });
        prepareMixItems();
    }

    /**
     * Copies each Song into a SongItem, with its MIME type looked up in MediaStore, shows the
     * first title and starts the first decode. The decode tasks later replace each SongItem's
     * filePath with its temp copy, while the Song objects in mixerList keep their original paths.
     */
    private void prepareMixItems() {
        this.mixItems = new ArrayList<>();
        for (int i = 0; i < this.mixerList.size(); i++) {
            Song song = this.mixerList.get(i);
            SongItem item = new SongItem();
            item.id = song.id;
            item.artist = song.artistName;
            item.album = song.albumName;
            item.duration = song.duration;
            item.title = song.title;
            item.filePath = song.filePath;
            item.mimeType = getMimeType(song);
            this.mixItems.add(item);
        }
        // Clearing the set ensures that only songs decoded in this run reach MixTask.
        this.selectedSongs.clear();
        this.percentLayout.setVisibility(View.VISIBLE);
        this.SongNameMixing.setText(this.mixItems.get(0).title);
        File file = new File(MP_ALL_Application.mixerTempDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File mixerDir = new File(MP_ALL_Application.mixerDirPath);
        if (!mixerDir.exists()) {
            mixerDir.mkdirs();
        }
        // Only item 0 is decoded here. FirstDecodeTask.onPostExecute continues with item 1, so the
        // list needs at least two items.
        this.firstDecodeTask = new FirstDecodeTask(this.mixItems.get(0));
        this.firstDecodeTask.execute(new Void[0]);
    }

    /**
     * Looks up the MIME type by the song's MediaStore _id. If no row matches, the empty string is
     * returned, and the decode tasks then take the AudioAnalyzer branch because it does not
     * contain "x-ms-wma". If several rows matched, the last one would win.
     */
    private String getMimeType(Song song) {
        String mimeType = "";
        String selection = "_id == ?";
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"mime_type"}, selection, new String[]{String.valueOf(song.id)}, null);
        while (cursor.moveToNext()) {
            mimeType = cursor.getString(0);
        }
        cursor.close();
        return mimeType;
    }

    /**
     * Once the mix is finished, this goes back to the mixer screen with FLAG_ACTIVITY_CLEAR_TOP.
     * Before that, a confirmation dialog asks whether to cancel.
     */
    @Override
    public void onBackPressed() {
        if (mixFinished) {
            startActivity(new Intent(this, MP_ALL_AudioMixerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(getString(R.string.cancel_mix)).titleColor(getResources().getColor(R.color.colorPrimaryDark)).content(getString(R.string.cancel_mix_msg)).positiveText(getString(R.string.yes)).positiveColor(getResources().getColor(R.color.green)).negativeText(getString(R.string.no)).negativeColor(getResources().getColor(R.color.red)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                // If MixTask has already set an output path, saveMixedFile in cleanup mode removes
                // the MP3 counterpart and its MediaStore row, deletes the .aac through clearCache
                // and returns to the mixer screen.
                if (mixedFilePath != null) {
                    saveMixedFile(new File(mixedFilePath), null, mixedFilePath, true);
                }
                // Only the latest stage is stopped. The static flags in CancelFlags or
                // DecodeCancelFlags are set alongside cancel(true), which interrupts the worker
                // thread and makes AsyncTask call onCancelled instead of onPostExecute.
                if (mixTask != null) {
                    CancelFlags.cancelMix = true;
                    CancelFlags.cancelAll = true;
                    mixTask.cancel(true);
                } else if (secondDecodeTask != null) {
                    DecodeCancelFlags.cancelDecode = true;
                    DecodeCancelFlags.cancelAll = true;
                    secondDecodeTask.cancel(true);

                } else if (firstDecodeTask != null) {
                    DecodeCancelFlags.cancelDecode = true;
                    DecodeCancelFlags.cancelAll = true;
                    firstDecodeTask.cancel(true);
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
     * Deletes every file directly inside the temp directory, then deletes inputFileName if given,
     * and rescans the temp directory path. listFiles returns null when the directory does not
     * exist; in that case only the given file is deleted.
     */
    final void clearCache(String inputFileName) {
        File[] listFiles = new File(MP_ALL_Application.mixerTempDirPath).listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                listFiles[i].delete();
            }
        }
        if (inputFileName != null) {
            new File(inputFileName).delete();
        }
        scanMediaFile(MP_ALL_Application.mixerTempDirPath);
    }

    /**
     * Asks the media scanner to update its entry for the path. The completion callback does
     * nothing, so callers do not wait for the scan.
     */
    private void scanMediaFile(String filePath) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public final void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home arrow goes through onBackPressed, so it gets the same cancel dialog
        // or finished-state navigation as the back key.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle; it is null if the device was offline in
        // onCreate.
        if (this.nativeAd != null) {
            this.nativeAd.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.nativeAd != null) {
            this.nativeAd.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When a result with request code 1000 returns, the permission check and loading run
        // again.
        if (requestCode == 1000) {
            checkPermissionAndLoad();
        }
    }

    /** A song that could not be decoded: the temp files go, the user is told, and the screen closes. */
    private void showDecodeFailure() {
        clearCache(null);
        Toast.makeText(this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Starts MixTask only when the output name from the Intent is non-empty; with an empty name,
     * nothing more happens after the second decode. The bar is reset to 0 because the decode
     * stages drove it to their own 100%.
     */
    private void startMixing() {
        if (this.fileName.length() != 0) {
            this.seekBar.setProgress(0);
            this.SongNameMixing.setText(getResources().getString(R.string.waiting_message_mixing));
            this.mixTask = new MixTask(this.fileName);
            this.mixTask.execute(new Void[0]);
        }
    }

    /**
     * Has two modes, chosen by exception. True removes any result and returns to the mixer screen;
     * false converts inputFile to MP3 and registers it. MixTask calls the false mode from its
     * background thread after LineHandler has written the .aac, and the back dialog calls the true
     * mode.
     */
    private void saveMixedFile(File inputFile, final String name, final String inputFileName, Boolean exception) {
        if (exception.booleanValue()) {
            // The MP3 path comes from AudioConverter.changeExtension, the same call the conversion
            // uses for its output, so cleanup targets the file that conversion writes.
            File audio = AudioConverter.changeExtension(inputFile, AudioFormat.MP3);
            String path = audio.getAbsolutePath();
            String[] projection = {"_id"};
            String[] selectionArgs = {path};
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = "_data = ?";
            // If MediaStore already lists that MP3 by its _data path, the row is deleted, the path
            // is rescanned and the file is removed. Otherwise only the file is deleted, if
            // present.
            Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
                scanMediaFile(path);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            cursor.close();
            // Here inputFileName is the .aac path, so clearCache removes it along with the temp
            // files.
            clearCache(inputFileName);
            startActivity(new Intent(this, MP_ALL_AudioMixerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            ScanListener scanListener = new ScanListener() {
                // Called on each failure path of the conversion below. It removes the temp files
                // and the .aac, then closes the screen.
                @Override
                public final void onFinished() {
                    clearCache(inputFileName);
                    finish();
                }

                // Registers the converted file in MediaStore, clears the working files and opens
                // the preview.
                @Override
                public final void onFileReady(File outputFile) {
                    SongWarningTextView.setText(getResources().getString(R.string.success));
                    String absolutePath = outputFile.getAbsolutePath();
                    savedFilePath = absolutePath;
                    ContentValues contentValues = new ContentValues();
                    // date_added is in seconds: currentTimeMillis is divided by 1000 and cast to
                    // int, so 12345678 ms becomes 12345.
                    long currentTimeMillis = System.currentTimeMillis();
                    contentValues.put("title", name);
                    contentValues.put("date_added", Integer.valueOf((int) (currentTimeMillis / 1000)));
                    contentValues.put("mime_type", "audio/mpeg");
                    contentValues.put("_data", absolutePath);
                    if (saveAsMode.contentEquals("0")) {
                        contentValues.put("is_music", Boolean.valueOf(true));
                    }
                    if (saveAsMode.contentEquals("1")) {
                        contentValues.put("is_alarm", Boolean.valueOf(true));
                    }
                    if (saveAsMode.contentEquals("2")) {
                        contentValues.put("is_notification", Boolean.valueOf(true));
                    }
                    if (saveAsMode.contentEquals("3")) {
                        contentValues.put("is_ringtone", Boolean.valueOf(true));
                    }
                    contentValues.put("artist", "Mp3 Mixer");
                    // An existing album named after the app is reused by its _id, so the track
                    // joins it. If none exists, or the query returns null, the album name is set
                    // instead.
                    String[] projection = {"_id", "album", "album_key", "artist"};
                    Cursor albumCursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, "album = ?", new String[]{getResources().getString(R.string.app_name)}, "album_key");
                    if (albumCursor == null || !albumCursor.moveToFirst()) {
                        contentValues.put("album", getResources().getString(R.string.app_name));
                        if (albumCursor != null) {
                            albumCursor.close();
                        }
                    } else {
                        contentValues.put("album_id", Long.valueOf(albumCursor.getLong(albumCursor.getColumnIndex("_id"))));
                        albumCursor.close();
                    }
                    // The stored duration is durationSeconds, the longest input, not a value
                    // measured from the output.
                    contentValues.put("duration", durationSeconds);
                    Uri insert = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // The media-scanner broadcast uses the Uri returned by insert.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insert));
                    clearCache(inputFileName);
                    // SongLoader reads the new song back by its path; its filePath is what the
                    // preview activity receives under "newsonguri".
                    savedSongInfo = SongLoader.getSongFromPath(absolutePath, MP_ALL_AudioMixingNowActivity.this);
                    selectedSongs.clear();
                    mixFinished = true;
                    Intent previewIntent = new Intent(MP_ALL_AudioMixingNowActivity.this, MP_ALL_AudioPreviewActivity.class);
                    previewIntent.putExtra("newsonguri", savedSongInfo.filePath);
                    startActivity(previewIntent);
                    finish();
                }

                // Converts currentFrame to a percentage of durationSeconds: for example, 60 of 240
                // gives 60 * 100 / 240 = 25. A durationSeconds of 0 throws ArithmeticException,
                // which is printed and leaves the bar unchanged.
                @Override
                public final void onIndexChanged(Integer currentFrame) {
                    try {
                        int intValue = (currentFrame.intValue() * 100) / durationSeconds.intValue();
                        seekBar.setProgress(intValue);
                    } catch (ArithmeticException e) {
                        e.printStackTrace();
                    }
                }
            };
            // The converter carries settings for the listener. Its outputFile field is given
            // inputFile, which the command below reads with -i.
            AudioConverter audioConverter = new AudioConverter(this);
            audioConverter.outputFile = inputFile;
            audioConverter.outputFormat = AudioFormat.MP3;
            audioConverter.callback = scanListener;
            // Each failed precondition (FFmpeg not loaded, a missing file or an unreadable file)
            // ends in callback.onFinished, which clears the temp files and closes the screen.
            if (!AudioConverter.isFfmpegLoaded) {
                new Exception("FFmpeg not loaded");
                audioConverter.callback.onFinished();
            } else if (audioConverter.outputFile == null || !audioConverter.outputFile.exists()) {
                new IOException("File not exists");
                audioConverter.callback.onFinished();
            } else if (!audioConverter.outputFile.canRead()) {
                new IOException("Can't read the file. Missing permission?");
                audioConverter.callback.onFinished();
            } else {
                File changeExtension = AudioConverter.changeExtension(audioConverter.outputFile, audioConverter.outputFormat);
                // -y lets FFmpeg overwrite an existing target, -i names the source, the two
                // -metadata options tag album and artist, and the last argument is the MP3 path
                // from changeExtension.
                String[] command = {"-y", "-i", audioConverter.outputFile.getPath(), "-metadata", "ic_album=MP3-All in one", "-metadata", "ic_artist=Mp3 Mixer", changeExtension.getPath()};
                try {
                    // FfmpegListener receives the converter, whose callback is scanListener, and
                    // the target file. If execute itself throws, onFinished cleans up instead.
                    FFmpeg.getInstance(audioConverter.context).execute(command, new AudioConverter.FfmpegListener(audioConverter, changeExtension));
                } catch (Exception e) {
                    audioConverter.callback.onFinished();
                }
            }
        }
    }

    /**
     * Returns true without inflating anything, so the options menu is empty; the home arrow is
     * handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Final stage: combines the decoded temp files from selectedSongs, writes the .aac output
     * through LineHandler and starts the MP3 conversion. It is started only through startMixing,
     * and mixFileName is the "FileName" extra.
     */
    final class MixTask extends AsyncTask {

        String mixFileName;

        public MixTask(String fileName) {
            mixFileName = fileName;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return mixSongs();
        }

        private Boolean mixSongs() {
            String inputPath = null;
            // With a single entry in selectedSongs, its decoded temp file is used directly and no
            // mixing happens.
            boolean single = (selectedSongs.size() == 1);
            if (single) {
                inputPath = selectedSongs.iterator().next().filePath;
            } else {
                // The concatenated song ids are hashed into the temp file name, so the same ids in
                // the same iteration order map to the same temp path.
                File[] files = new File[selectedSongs.size()];
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (SongItem sel : selectedSongs) {
                    if (isCancelled()) {
                        break;
                    }
                    files[i] = new File(sel.filePath);
                    sb.append(sel.id);
                    i++;
                }
                final String outputPath = MP_ALL_Application.mixerTempDirPath + "/" + HashUtils.hash(sb.toString());
                try {
                    // The listener is attached before mixFiles, so each chunk the mixer produces
                    // is written to outputPath.
                    AudioMixer audioMixer = new AudioMixer.AverageMixer((byte) 0);
                    audioMixer.listener = new AudioMixer.MixListener() {
                        // The stream is opened when the listener is constructed. If opening fails,
                        // the FileNotFoundException skips mixing and inputPath stays null.
                        FileOutputStream outputStream = new FileOutputStream(outputPath);

                        @Override
                        public final void onData(byte[] data) throws IOException {
                            // Chunks are written only while the task is not cancelled; the first
                            // chunk after cancellation closes the stream instead.
                            if (!MixTask.this.isCancelled()) {
                                outputStream.write(data);

                            } else {

                                try {

                                    if (outputStream != null) {
                                        outputStream.close();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        // onFinish and onError both close the stream; an IOException on close is
                        // only printed.
                        @Override
                        public final void onFinish() {

                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public final void onError() {

                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Mixing runs only if the task is not yet cancelled. After mixFiles returns,
                    // inputPath points at the mixed temp file that LineHandler reads.
                    if (!isCancelled()) {
                        audioMixer.mixFiles(files);

                        inputPath = outputPath;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // LineHandler reports progress in milliseconds from this background thread, so the bar
            // update is posted with runOnUiThread.
            LineHandler lineHandler = LineHandler.create(inputPath, new CancelFlags.ProgressListener() {
                @Override
                public final void onProgress(final long progressMs) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (progressMs > 0 && !MixTask.this.isCancelled() && durationMs > 0) {
                                // Progress is a percentage of the longest input: progressMs 60000
                                // with durationMs 240000 gives 6000000 / 240000 = 25. Values above
                                // 100 are ignored, and a zero durationMs is excluded before
                                // dividing.
                                int progressPercent = (int) ((progressMs * 100) / durationMs);
                                if (seekBar != null && progressPercent <= 100) {
                                    seekBar.setProgress(progressPercent);
                                }
                            }
                        }
                    });
                }
            });
            // The output goes to the mixer directory as the given name plus ".aac". Assigning the
            // field here lets the back dialog delete the file from now on.
            mixedFilePath = MP_ALL_Application.mixerDirPath + "/" + this.mixFileName + ".aac";
            if (!isCancelled()) {
                // handle writes the .aac at mixedFilePath, and saveMixedFile then converts it.
                // Both steps are skipped after cancellation.
                lineHandler.handle(mixedFilePath);
                saveMixedFile(new File(mixedFilePath), mixFileName, mixedFilePath, false);
            }
            // mixSongs returns true whenever it returns normally, so onPostExecute does not tell
            // success from failure.
            return true;
        }

        /**
         * Runs after mixSongs returns, unless the task was cancelled. It shows the progress views
         * and sets the warning text to the literal "Seeding".
         */
        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            if (!isCancelled()) {
                seekBar.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.VISIBLE);
                SongWarningTextView.setText("Seeding");
            }
        }

        /**
         * Reached after cancel(true) from the back dialog. It clears the temp directory and the
         * .aac path, then returns to the mixer screen.
         */
        @Override
        protected final void onCancelled(Object obj) {
            super.onCancelled(obj);
            if (isCancelled()) {
                clearCache(mixedFilePath);
                startActivity(new Intent(MP_ALL_AudioMixingNowActivity.this, MP_ALL_AudioMixerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    /**
     * Second stage: decodes mixItems.get(1) into a temp file named by the hash of the song's
     * original path, then starts MixTask on success.
     */
    public final class SecondDecodeTask extends AsyncTask {

        SongItem song;

        public SecondDecodeTask(SongItem song2) {
            song = song2;
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return decodeSong();
        }

        private Boolean decodeSong() {
            // The temp name hashes the original path, so it must be computed before filePath is
            // replaced below.
            String tempPath = MP_ALL_Application.mixerTempDirPath + "/" + HashUtils.hash(song.filePath);
            String mimeType = song.mimeType;
            File file = new File(tempPath);
            // Files whose MIME type contains "x-ms-wma" are not run through AudioAnalyzer. Their
            // bytes are copied to the temp file after the first 44 are read and dropped.
            if (mimeType.contains("x-ms-wma")) {
                FileInputStream fileInputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    File sourceFile = new File(song.filePath);
                    long length = sourceFile.length();
                    fileInputStream = new FileInputStream(sourceFile);
                    fileOutputStream = new FileOutputStream(file);
                    // skip the 44-byte header
                    fileInputStream.read(new byte[44]);
                    byte[] buffer = new byte[1024];
                    // Progress counts bytes consumed, including the 44 dropped ones, over the file
                    // length. For a 10044-byte file, the first 1024-byte read gives 1068 / 10044,
                    // about 0.106, which the bar shows as 10.
                    double copied = 44.0d;
                    int read;
                    while ((read = fileInputStream.read(buffer)) != -1) {
                        // On cancellation, both streams are closed and the copy loop ends.
                        if (isCancelled()) {
                            try {
                                fileInputStream.close();
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                        copied += (double) read;
                        publishProgress(new Double[]{Double.valueOf(copied / ((double) length))});
                    }
                    try {
                        fileInputStream.close();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    // An IOException during the copy is printed and the streams are closed.
                    // Control then continues to the assignment below, so the song is added and
                    // true is returned.
                    e.printStackTrace();
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                } catch (Throwable t) {
                    // Any other Throwable closes both streams and is rethrown to AsyncTask.
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    throw t;
                }
                // From here on, the SongItem refers to the temp copy, which is what MixTask mixes.
                song.filePath = tempPath;
            } else {
                // AudioAnalyzer is created on the original path before filePath is switched to the
                // temp path that analyze writes to.
                AudioAnalyzer audioAnalyzer = AudioAnalyzer.create(song.filePath);
                try {
                    song.filePath = tempPath;
                    // Progress fractions are forwarded to onProgressUpdate only while the task is
                    // not cancelled.
                    AudioAnalyzer.ProgressListener progressListener = new AudioAnalyzer.ProgressListener() {
                        @Override
                        public final void onProgress(double progress) throws IOException {
                            if (!SecondDecodeTask.this.isCancelled()) {
                                SecondDecodeTask.this.publishProgress(new Double[]{Double.valueOf(progress)});
                            }
                        }
                    };
                    audioAnalyzer.listener = progressListener;
                    if (!isCancelled()) {
                        audioAnalyzer.analyze(tempPath);
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                    // A failed analysis returns false without adding the song; onPostExecute then
                    // reports the failure and finishes.
                    return false;
                }
            }
            // Both branches leave filePath on the temp copy and add the song to selectedSongs; a
            // failed decode has already returned false.
            selectedSongs.add(song);
            return true;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            // A successful second decode starts the mix; a failed one is reported and closes the
            // screen.
            if (!(Boolean) obj) {
                showDecodeFailure();
            } else if (!isCancelled()) {
                SongWarningTextView.setText(getResources().getString(R.string.mixingprocess));
                startMixing();
            }
        }

        /**
         * Turns the published fraction into the bar's 0 to 100 value; for example, 0.42 becomes
         * 42.
         */
        @Override
        protected final void onProgressUpdate(Object[] values) {
            Double[] progress = (Double[]) values;
            super.onProgressUpdate(progress);
            seekBar.setProgress((int) (progress[0].doubleValue() * 100.0d));
        }

        /**
         * When cancelled from the back dialog, no MixTask exists yet. mixedFilePath is therefore
         * still null, and clearCache only empties the temp directory before returning to the mixer
         * screen.
         */
        @Override
        protected final void onCancelled(Object obj) {
            super.onCancelled(obj);
            if (isCancelled()) {
                clearCache(mixedFilePath);
                startActivity(new Intent(MP_ALL_AudioMixingNowActivity.this, MP_ALL_AudioMixerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    /**
     * First stage: decodes mixItems.get(0) and, on success, shows item 1's title and starts
     * SecondDecodeTask for it. Its decoding matches SecondDecodeTask's, including the raw copy for
     * "x-ms-wma" types.
     */
    public final class FirstDecodeTask extends AsyncTask {

        SongItem song;

        public FirstDecodeTask(SongItem song2) {
            song = song2;
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return decodeSong();
        }

        private Boolean decodeSong() {
            // The temp file is keyed to the source path, so two items with the same path share one
            // temp file.
            String tempPath = MP_ALL_Application.mixerTempDirPath + "/" + HashUtils.hash(song.filePath);
            String mimeType = song.mimeType;
            File file = new File(tempPath);
            if (mimeType.contains("x-ms-wma")) {
                FileInputStream fileInputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    File sourceFile = new File(song.filePath);
                    long length = sourceFile.length();
                    fileInputStream = new FileInputStream(sourceFile);
                    fileOutputStream = new FileOutputStream(file);
                    // skip the 44-byte header
                    fileInputStream.read(new byte[44]);
                    byte[] buffer = new byte[1024];
                    double copied = 44.0d;
                    int read;
                    while ((read = fileInputStream.read(buffer)) != -1) {
                        if (isCancelled()) {
                            try {
                                fileInputStream.close();
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                        copied += (double) read;
                        // Same fraction as in SecondDecodeTask: bytes consumed, including the 44
                        // dropped ones, over the file length.
                        publishProgress(new Double[]{Double.valueOf(copied / ((double) length))});
                    }
                    try {
                        fileInputStream.close();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                } catch (Throwable t) {
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    throw t;
                }
                // filePath now points at the temp copy that MixTask will mix.
                song.filePath = tempPath;
            } else {
                AudioAnalyzer audioAnalyzer = AudioAnalyzer.create(song.filePath);
                try {
                    // The path is switched before analyze, so the SongItem already names the temp
                    // file that analyze writes.
                    song.filePath = tempPath;
                    AudioAnalyzer.ProgressListener progressListener = new AudioAnalyzer.ProgressListener() {
                        @Override
                        public final void onProgress(double progress) throws IOException {
                            if (!FirstDecodeTask.this.isCancelled()) {
                                FirstDecodeTask.this.publishProgress(new Double[]{Double.valueOf(progress)});
                            }
                        }
                    };
                    audioAnalyzer.listener = progressListener;
                    if (!isCancelled()) {
                        audioAnalyzer.analyze(tempPath);
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                    // Returning false leaves the song out of selectedSongs and leads onPostExecute
                    // to showDecodeFailure.
                    return false;
                }
            }
            selectedSongs.add(song);
            return true;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            // A failed first decode stops the chain before the second song is touched.
            if (!(Boolean) obj) {
                showDecodeFailure();
            } else if (!isCancelled()) {
                // mixItems.get(1) needs at least two songs in the list; with only one, it throws
                // IndexOutOfBoundsException.
                SongNameMixing.setText(mixItems.get(1).title);
                secondDecodeTask = new SecondDecodeTask(mixItems.get(1));
                secondDecodeTask.execute(new Void[0]);
            }
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            Double[] progress = (Double[]) values;
            super.onProgressUpdate(progress);
            // The fraction is scaled to the bar's range, so 1.0 sets 100.
            seekBar.setProgress((int) (progress[0].doubleValue() * 100.0d));
        }

        /**
         * When cancelled from the back dialog, mixedFilePath is still null, so only the temp
         * directory is emptied before returning to the mixer screen.
         */
        @Override
        protected final void onCancelled(Object obj) {
            super.onCancelled(obj);
            if (isCancelled()) {
                clearCache(mixedFilePath);
                startActivity(new Intent(MP_ALL_AudioMixingNowActivity.this, MP_ALL_AudioMixerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }
}
