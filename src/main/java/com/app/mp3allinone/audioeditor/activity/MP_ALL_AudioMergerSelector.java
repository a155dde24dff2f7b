/*
 * Lets the user pick one audio track and hands it back to the calling screen as a Song extra with
 * RESULT_OK, either from the device song list or from a file chosen in a file picker. After
 * storage permission is settled, SongLoader fills a fast-scroll list whose SongAdapter2 reports
 * selections through onSongSelected, which opens a bottom sheet to add, preview, share, inspect or
 * delete the track. Preview playback shares the mediaPlayer, isPreviewPaused, playPauseImage and
 * previewSeekBar fields among playSong, the audio-focus listener and progressUpdater, and those
 * widgets exist only after a sheet has been opened. The search text lives in a static field, so it
 * outlasts this instance and is replayed into the SearchView when the menu is built.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.SongAdapter2;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.provider.FavoriteManager;
import com.app.mp3allinone.audioeditor.provider.PlaylistManager;
import com.app.mp3allinone.audioeditor.listener.SongSelectListener;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.DividerDecoration;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.google.android.gms.ads.AdView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements OnPreparedListener so each preview player starts once it is prepared, and
 * SongSelectListener so the adapter can report the chosen song.
 */
public class MP_ALL_AudioMergerSelector extends AppCompatActivity implements MediaPlayer.OnPreparedListener, SongSelectListener {


    private FastScrollRecyclerView songList;
    private Toolbar toolbar;
    /**
     * Full list from SongLoader; it is replaced whenever the search box is emptied and shrunk in
     * place when a song is deleted.
     */
    List<Song> songs;
    SongAdapter2 songAdapter;
    private SearchView Search;
    MediaPlayer mediaPlayer;
    ImageView playPauseImage;
    SeekBar previewSeekBar;
    /**
     * Static, so the last query survives this activity being recreated; onCreateOptionsMenu
     * replays it, and home and back set it to null so the next visit starts unfiltered.
     */
    private static String searchQuery;
    /**
     * True only while the current player is paused mid-preview, by the button or by losing audio
     * focus; the play/pause button then resumes that player instead of building a new one.
     */
    boolean isPreviewPaused;
    private LinearLayout adLayout;
    private AdView adView;

    /**
     * Matches of the current search; deleting a song also removes it here so the on-screen list
     * stays in step.
     */
    List<Song> filteredSongs = new ArrayList<>();

    /**
     * Handed to PermissionHelper when storage access is requested; a grant loads the list and a
     * refusal closes the screen.
     */
    private final PermissionCallback permissionListener = new PermissionCallback() {
        @Override
        public final void onPermissionGranted() {

            loadSongs();
        }

        @Override
        public final void onPermissionDenied() {
            MP_ALL_AudioMergerSelector.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiopicker);
        toolbar = (Toolbar) findViewById(R.id.ToolbarAudioPick);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.select_audio_));
            setSupportActionBar(this.toolbar);
            if (this.getSupportActionBar() != null) {

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // Runtime permissions apply only from Marshmallow on; before that, or when both storage
        // permissions are already held, the list loads at once.
        if (VersionUtils.isMarshmallow()) {
            if (!PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) || !PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionListener);
            }else {
                loadSongs();
            }
        }else {

            loadSongs();
        }

        adLayout = (LinearLayout) findViewById(R.id.TagEdiFirstAdLayout);

        // The banner is built only when the device is online, so adView may stay null; the
        // lifecycle methods check for that.
        if (NetworkUtil.isOnline(this)) {

            adView = MP_ALL_Application.createBannerAd(MP_ALL_AudioMergerSelector.this);
            adLayout.addView(adView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards request results to PermissionHelper, the same helper that was given
        // permissionListener in onCreate.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Binds the list view, styles the fast-scroll popup and thumb, and shows every song SongLoader
     * returns. Each call adds another DividerDecoration, so calling it a second time would stack
     * dividers.
     */
    private void loadSongs() {


        songList = findViewById(R.id.DialogSongListView);
        songs = SongLoader.getAllSongs(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        songList.addItemDecoration(new DividerDecoration(this));
        songList.setLayoutManager(layoutManager);
        songList.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        songList.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        displaySongs(songs);

    }

    /**
     * Builds a fresh SongAdapter2 for the given list instead of updating the old one, so the
     * selection listener has to be set again on each new adapter.
     */
    private void displaySongs(List<Song> songs) {

        songAdapter = new SongAdapter2(this, songs);
        songList.setAdapter(songAdapter);
        songAdapter.songSelectListener = this;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // playSong registers this activity as the listener before preparing, so playback begins
        // here once the player reports it is ready.
        mp.start();
    }

    /**
     * Only a permanent focus loss pauses the preview; transient losses, with or without ducking,
     * leave it playing. Setting isPreviewPaused lets the play/pause button resume the same player.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public final void onAudioFocusChange(int focusChange) {

            AudioManager audioManager = (AudioManager) getSystemService(MP_ALL_AudioMergerSelector.this.AUDIO_SERVICE);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for a long time, pause the preview

                    if (mediaPlayer != null) {

                        if (mediaPlayer != null) {

                            isPreviewPaused = true;
                            mediaPlayer.pause();
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Plays a song from the start in a new player, but only if music-stream focus is granted;
     * otherwise nothing changes. It uses playPauseImage, which is set when a bottom sheet opens,
     * so it must only run after onSongSelected.
     */
    public final void playSong(Song song) {

        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(MP_ALL_AudioMergerSelector.this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            if (mediaPlayer != null) {

                // The old player is released before it is replaced, so at most one preview player
                // exists at a time.
                mediaPlayer.release();
            }

            mediaPlayer = createMediaPlayer();
            // A new player is not paused, whatever the one it replaces was.
            isPreviewPaused = false;

            playPauseImage.setImageResource(R.drawable.ic_paus_player);

            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(MP_ALL_AudioMergerSelector.this);

            // prepare() blocks until the file is ready; if the path cannot be opened or prepared,
            // the exception is dropped, onPrepared is never reached and the preview stays silent.
            try {
                mediaPlayer.setDataSource(song.filePath);
                mediaPlayer.prepare();
            } catch (Exception e) {

            }
        }

    }

    // Installs a SubtitleController with a Handler on the player through reflection
    private MediaPlayer createMediaPlayer() {

        // Below KitKat the plain player is returned. From KitKat on, the SubtitleController
        // classes are looked up by name, and any failure in lookup, construction or invocation
        // falls through to the catch, so the caller still gets the player.
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return mediaPlayer;
        }
        try {

            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

            Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

            Object subtitleInstance = constructor.newInstance(this, null, null);

            Field f = cSubtitleController.getDeclaredField("mHandler");

            // Access is opened only for this one write and closed again in finally, including when
            // the IllegalAccessException branch returns early.
            f.setAccessible(true);
            try {

                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, as playSong does on the main thread.
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
                return mediaPlayer;

            } finally {

                f.setAccessible(false);
            }

            Method setsubtitleanchor = mediaPlayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);

            setsubtitleanchor.invoke(mediaPlayer, subtitleInstance, null);

        } catch (Exception e) {

        }

        return mediaPlayer;

    }

    /**
     * Moves the seek bar once a second. While the player runs, it reposts itself 1000 ms later and
     * sets progress to the position in milliseconds; once playback stops or pauses it removes
     * itself, so any resume path must post it again.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {

            if (mediaPlayer != null) {

                if (mediaPlayer.isPlaying()) {

                    previewSeekBar.postDelayed(progressUpdater, 1000);
                    previewSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                } else {

                    previewSeekBar.removeCallbacks(progressUpdater);
                }
            }

        }
    };


    /**
     * Removes tracks from the media library and from disk. Each matching row is first dropped from
     * the player queue, favorites and playlists by id, then the MediaStore rows are deleted with
     * the same selection, then each file at its stored DATA path is deleted; finally observers are
     * notified and the queue is refreshed.
     */
    public static void deleteSongs(Context context, long[] ids) {
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID};
        StringBuilder selection = new StringBuilder();
        selection.append("_id IN (");
        for (int i = 0; i <= 0; i++) {
            selection.append(ids[0]);
        }
        selection.append(")");

        final Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection.toString(), null, null);
        // A null cursor skips all removal but still sends the change notice and the queue refresh.
        if (c != null) {

            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Column 0 is _ID and column 1 is DATA, following the order of the projection.
                final long id = c.getLong(0);
                MusicPlayer.removeTrack(id);
                FavoriteManager.getInstance(context).removeFavorite(id);
                PlaylistManager.getInstance(context).removeFromPlaylists(id);
                c.moveToNext();
            }

            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                final String name = c.getString(1);
                // Null or empty paths are skipped, a failed delete is only logged, and a
                // SecurityException moves on to the next row, so one file cannot stop the rest.
                try {
                    if (name != null && !name.isEmpty() && !new File(name).delete()) {
                        Log.e("MusicUtils", "Failed to delete file " + name);
                    }
                    c.moveToNext();
                } catch (SecurityException ignored) {
                    c.moveToNext();
                }
            }
            c.close();
        }
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
        MusicPlayer.refreshQueue();
    }

    /**
     * Returns a file's length or, for a directory, the sum over all nested files. For a missing
     * path File.length gives 0, so the details dialog would show 0 Kb.
     */
    private static long calculateSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            for (File child : file.listFiles()) {
                size += calculateSize(child);
            }
            return size;
        } else {
            return file.length();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner, if one was built, pauses and resumes with the screen.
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
        // The preview goes with the screen, and so does its hold on audio focus.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Binds the SearchView so that every keystroke and every submit filters the list again.
        getMenuInflater().inflate(R.menu.activity_search, menu);
        Search = (SearchView) menu.findItem(R.id.search).getActionView();

        Search.clearFocus();
        Search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                filterSongs(query);
                Search.clearFocus();

                return true;
            }

            @Override
            public final boolean onQueryTextChange(String newText) {

                filterSongs(newText);
                return true;
            }
        });

        // A saved query is replayed with submit set, which runs onQueryTextSubmit and filters the
        // list again; with no saved query the box just takes focus.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            Search.setQuery(searchQuery, true);
        } else {
            Search.requestFocus();

        }
        return true;
    }

    /**
     * Filters by title, case-insensitively, against a fresh SongLoader read rather than the songs
     * field. Example: the key " Love " trims and lowercases to "love" and keeps titles such as
     * "Lovely Day". searchQuery keeps the raw text, spaces included, for replay. An empty or
     * all-space key reloads the whole library into songs and shows it.
     */
    public final void filterSongs(CharSequence key) {

        String TempStr = key.toString().trim().toLowerCase();
        searchQuery = key.toString();
        filteredSongs.clear();

        if (!TempStr.isEmpty()) {

            filteredSongs = new ArrayList<>();

            for (Song item : SongLoader.getAllSongs(MP_ALL_AudioMergerSelector.this)) {
                if (item.title.toLowerCase().contains(TempStr)) {

                    filteredSongs.add(item);
                }
            }
            displaySongs(filteredSongs);


        } else {

            displaySongs(songs = SongLoader.getAllSongs(MP_ALL_AudioMergerSelector.this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // The item is always consumed; only below Lollipop is onSearchRequested also
                // called.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    onSearchRequested();
                }

                return true;


            case R.id.refresh:

                Intent ScanAcivity = new Intent(this, MP_ALL_AudioScanActivity.class);
                startActivity(ScanAcivity);

                return true;

            case R.id.folder:

                com.nbsp.materialfilepicker.MaterialFilePicker filePicker = new com.nbsp.materialfilepicker.MaterialFilePicker().withActivity(this);
                // Filtering files and directories by file name using regexp
                filePicker.fileFilter = Pattern.compile(".*\\.(?i)(mp3|wav|aac)$");
                // The picker reports back to onActivityResult with request code 1, and hidden
                // files are not listed.
                com.nbsp.materialfilepicker.MaterialFilePicker configuredPicker = filePicker.withRequestCode(1).withHiddenFiles(false);
                configuredPicker.title = getString(R.string.app_name);
                configuredPicker.start();


                return true;

            // Clearing the static query here and in onBackPressed means the next visit opens
            // unfiltered.
            case android.R.id.home:
                searchQuery = null;
                finish();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 1 is the file picker opened from the folder item. A picked path becomes a
        // Song through SongLoader and goes back in the same Song extra that a song chosen from the
        // list uses, so the caller handles both alike. A cancelled pick or a missing path leaves
        // this screen open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String filePath = data.getStringExtra("result_file_path");

                if (filePath != null) {
                    Log.d("Path: ", filePath);
                    Song song = SongLoader.getSongFromPath(filePath, this);
                    Intent intent = new Intent();
                    intent.putExtra("Song", song);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        searchQuery = null;
        super.onBackPressed();
    }

    @Override
    public final void onSongSelected(final Song song, final int position) {

        // Opens a bottom sheet for one song. playPauseImage and previewSeekBar are pointed at the
        // new sheet's views, so playSong and progressUpdater always act on the latest sheet.
        final BottomSheetDialog bottomSheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottomsheetview, null);
        bottomSheet.setContentView(view);

        TextView songNameTex = bottomSheet.findViewById(R.id.SongNameTextView);
        TextView AddInListTex = bottomSheet.findViewById(R.id.AddInListTextView);
        TextView PlayPreviewTex = bottomSheet.findViewById(R.id.PlayPreviewTextView);
        TextView ShareTex = bottomSheet.findViewById(R.id.ShareTextView);
        TextView DetailInfoTex = bottomSheet.findViewById(R.id.DetailInfoTextView);
        TextView DeleteTex = bottomSheet.findViewById(R.id.DeleteTextView);
        final LinearLayout previewLayout = bottomSheet.findViewById(R.id.PreViewLayout);
        playPauseImage = bottomSheet.findViewById(R.id.PlayPauseImageview);
        previewSeekBar = bottomSheet.findViewById(R.id.SeekBarPreview);

        bottomSheet.show();

        songNameTex.setText(song.title);

        AddInListTex.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // Dismissing the sheet fires its dismiss listener, which stops any running preview
                // before the result is returned and the activity finishes.
                if (bottomSheet != null) {


                    if (bottomSheet.isShowing()) {

                        bottomSheet.dismiss();
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("Song", song);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        if (PlayPreviewTex != null) {


            PlayPreviewTex.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {

                    // The preview panel's visibility doubles as the play state. Showing it starts
                    // a fresh player from position 0, with the bar's max set to the song's
                    // duration so it lines up with millisecond positions. Hiding it stops the
                    // updater and the player; the stopped player is released only by the next
                    // playSong or by onDestroy.
                    if (previewLayout.getVisibility() == View.GONE) {

                        previewLayout.setVisibility(View.VISIBLE);

                        // Removing first stops a second updater chain from running when the panel
                        // is reopened.
                        previewSeekBar.removeCallbacks(progressUpdater);
                        previewSeekBar.postDelayed(progressUpdater, 1000);
                        previewSeekBar.setProgress(0);
                        previewSeekBar.setMax(song.duration);

                        playSong(song);
                    } else {

                        previewLayout.setVisibility(View.GONE);

                        previewSeekBar.removeCallbacks(progressUpdater);

                        if (mediaPlayer != null) {

                            mediaPlayer.stop();
                        }

                    }
                }
            });
        }

        ShareTex.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                if (bottomSheet != null) {

                    if (bottomSheet.isShowing()) {

                        bottomSheet.dismiss();
                    }
                }

                VersionUtils.shareTrack(MP_ALL_AudioMergerSelector.this, song.id);
            }
        });

        DetailInfoTex.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                if (bottomSheet != null) {

                    if (bottomSheet.isShowing()) {

                        bottomSheet.dismiss();
                    }
                }

                final Dialog dialog = new Dialog(MP_ALL_AudioMergerSelector.this, R.style.NewDialog);
                dialog.setContentView(R.layout.mp3_detail_layout);

                TextView TitleDialog = dialog.findViewById(R.id.TitleDialog);
                TextView SongNameTextView = dialog.findViewById(R.id.SongNameTextView);
                TextView SongPathTextView = dialog.findViewById(R.id.SongPathTextView);
                TextView SongTypeTextView = dialog.findViewById(R.id.SongTypeTextView);
                TextView SongSizeTextView = dialog.findViewById(R.id.SongSizeTextView);
                ImageView cancelImageView = dialog.findViewById(R.id.DismissImageView);
                TextView lableFilename = dialog.findViewById(R.id.FilenameLable);
                TextView lableFilepath = dialog.findViewById(R.id.FilePathLable);
                TextView lableFiletype = dialog.findViewById(R.id.FileTypeLable);
                TextView lableFilesize = dialog.findViewById(R.id.FileSizeLable);

                ViewUtil.applyFont(TitleDialog, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                ViewUtil.applyFont(SongNameTextView, "HelveticaNeue Light.ttf");
                ViewUtil.applyFont(SongPathTextView, "HelveticaNeue Light.ttf");
                ViewUtil.applyFont(SongTypeTextView, "HelveticaNeue Light.ttf");
                ViewUtil.applyFont(SongSizeTextView, "HelveticaNeue Light.ttf");
                ViewUtil.applyFont(lableFilename, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                ViewUtil.applyFont(lableFilepath, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                ViewUtil.applyFont(lableFiletype, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                ViewUtil.applyFont(lableFilesize, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

                cancelImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                        dialog.dismiss();
                    }
                });

                SongNameTextView.setText(" " + song.title);
                // The type is the text after the last dot, so /music/a.mp3 gives mp3; a path with
                // no dot shows in full, because lastIndexOf returns -1 and the substring starts at
                // 0.
                SongTypeTextView.setText(" " + song.filePath.substring(song.filePath.lastIndexOf(".") + 1, song.filePath.length()));
                SongPathTextView.setText(" " + song.filePath);

                String filePath = song.filePath;
                File findLength = new File(filePath);

                long fileSize = calculateSize(findLength);
                // Size is shown in whole Kb below 1024 Kb, otherwise in Mb with one truncated
                // decimal. Example: 2,621,440 bytes is 2560 Kb, then 2560 / 1024 = 2 and (2560 %
                // 1024) * 10 / 1024 = 5, giving 2.5 Mb.
                fileSize = (fileSize / 1024);
                if (fileSize >= 1024) {
                    SongSizeTextView.setText(" " + fileSize / 1024 + "." + (fileSize % 1024) * 10 / 1024 + " Mb");
                }
                // if file size less than 1 mb then diply size in kb
                else {
                    SongSizeTextView.setText(" " + fileSize + " Kb");
                }

                dialog.show();

            }
        });

        DeleteTex.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (bottomSheet != null) {

                    if (bottomSheet.isShowing()) {

                        bottomSheet.dismiss();
                    }
                }

                new MaterialDialog.Builder(MP_ALL_AudioMergerSelector.this)
                        .title(getString(R.string.delete_song))
                        .content(getString(R.string.delete_confirmation) + song.title + " ?")
                        .positiveText(getString(R.string.delete))
                        .positiveColor(getResources().getColor(R.color.colorPrimaryDark))
                        .negativeText(getString(R.string.file_save_button_cancel))
                        .negativeColor(getResources().getColor(R.color.colorPrimaryDark))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public final void onClick(final MaterialDialog dialog, DialogAction which) {

                                // Deletes the track from the library and from disk, then drops it
                                // from the merge screen's static list and tells that screen's
                                // adapter which row was removed.
                                deleteSongs(MP_ALL_AudioMergerSelector.this, new long[]{song.id});

                                if (MP_ALL_AudioMergerActivity.mergeList != null) {

                                    for (int i = 0; i < MP_ALL_AudioMergerActivity.mergeList.size(); i++) {
                                        if (MP_ALL_AudioMergerActivity.mergeList.get(i).id == song.id) {
                                            MP_ALL_AudioMergerActivity.mergeList.remove(MP_ALL_AudioMergerActivity.mergeList.get(i));
                                            MP_ALL_AudioMergerActivity.listAdapter.notifyItemRemoved(i);
                                            MP_ALL_AudioMergerActivity.listAdapter.notifyItemRangeChanged(i, MP_ALL_AudioMergerActivity.mergeList.size());
                                        }
                                    }
                                }

                                // The song itself is removed, from the full list and the filtered
                                // one, whichever is on screen.
                                songs.remove(song);
                                if (filteredSongs != null) {

                                    if (filteredSongs.size() != 0) {

                                        filteredSongs.remove(song);
                                    }
                                }
                                // One full refresh covers whichever list the current adapter
                                // shows.
                                songAdapter.notifyDataSetChanged();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public final void onClick(final MaterialDialog dialog, DialogAction which) {

                                dialog.dismiss();
                            }
                        })
                        .show();


            }


        });

        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Three cases. Not paused and not playing, as after a stop or the end of the
                // track, builds a new player through playSong. Playing pauses and shows the play
                // icon. Paused resumes the same player and reposts progressUpdater, which removed
                // itself while paused.
                if (isPreviewPaused == false) {


                    if (!mediaPlayer.isPlaying()) {

                        playSong(song);
                    } else {

                        if (mediaPlayer != null) {

                            isPreviewPaused = true;
                            mediaPlayer.pause();
                        }

                        playPauseImage.setImageResource(R.drawable.ic_play_player);
                    }

                } else {

                    if (mediaPlayer != null) {

                        mediaPlayer.start();
                        isPreviewPaused = false;

                        previewSeekBar.postDelayed(progressUpdater, 1000);
                        playPauseImage.setImageResource(R.drawable.ic_paus_player);
                    }
                }


            }
        });

        // Closing the sheet by any means stops the updater and the player, so no preview outlives
        // its sheet.
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {

                previewSeekBar.removeCallbacks(progressUpdater);
                if (mediaPlayer != null) {

                    mediaPlayer.stop();
                }
            }
        });

        previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags seek; progressUpdater's own setProgress calls arrive with
                // fromUser false, so they do not feed back into seekTo.
                if (fromUser && mediaPlayer != null) {

                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }
}
