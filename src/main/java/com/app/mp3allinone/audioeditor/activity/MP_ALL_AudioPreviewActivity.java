/*
 * Previews one audio file whose path comes in the "newsonguri" extra. onCreate shows a full-screen
 * ad, loads the Song through SongLoader and fills in name, artist, path, extension, duration and
 * album art. It then empties the temp audio directory and asks the media scanner to index the
 * merger temp directory. The first play press stops the player, opens this file and starts it;
 * later presses only toggle. The autoPlay flag tracks that first press, and onPlay also reads it
 * to label the button. Both home and back go to MP_ALL_HomeActivity with CLEAR_TOP.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MP_ALL_AudioPreviewActivity extends PlayerActivity {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    private String songUri;
    private Button playButton;
    private TextView nameView, artistView, formatView, durationView, pathView;
    private ImageView albumArtView, shareButton;
    private Toolbar toolbar;
    private AdView adView;
    /**
     * Stays true until the first play press has loaded this file into the player. Afterwards the
     * button only toggles.
     */
    Boolean autoPlay = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MP_ALL_Application.showFullScreenAd();

        setContentView(R.layout.activity_song_preview);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        Bundle extras = getIntent().getExtras();
        // The extras bundle is dereferenced without a check, and the path is used later by
        // SongLoader and by the play button.
        songUri = extras.getString("newsonguri");

        playButton = (Button) findViewById(R.id.PlayButton);
        nameView = (TextView) findViewById(R.id.songName);
        artistView = (TextView) findViewById(R.id.songartist);
        formatView = (TextView) findViewById(R.id.songtypeformate);
        durationView = (TextView) findViewById(R.id.songduration);
        pathView = (TextView) findViewById(R.id.songpathTextView);
        shareButton = (ImageView) findViewById(R.id.ShareImageView);
        albumArtView = (ImageView) findViewById(R.id.songImage);
        LinearLayout nativeExpressBannerAdView = (LinearLayout) findViewById(R.id.NativeAdLayout);

        if (NetworkUtil.isOnline(this)) {
            adView = MP_ALL_Application.createBannerAd(this);
            nativeExpressBannerAdView.addView(adView);
        }


        ViewUtil.applyFont(playButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(nameView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(artistView, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(pathView, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(durationView, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(formatView, "HelveticaNeue Light.ttf");

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null or empty path, the button does nothing.
                if (songUri != null && !songUri.isEmpty()) {
                    // The handler is bound to the main looper, and the player calls run 100 ms
                    // after the press.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Stopping before opening replaces whatever was playing with this
                            // file. autoPlay is cleared only after the file is opened and started.
                            if (autoPlay) {
                                MusicPlayer.stop();
                                MusicPlayer.openFile(songUri);
                                MusicPlayer.playOrPause();
                                autoPlay = false;
                            } else {
                                MusicPlayer.playOrPause();
                            }
                        }
                    }, 100);
                }
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The song is looked up again from the path at click time and shared by its media
                // id.
                Song song = SongLoader.getSongFromPath(songUri, MP_ALL_AudioPreviewActivity.this);
                VersionUtils.shareTrack(MP_ALL_AudioPreviewActivity.this, song.id);
            }
        });

        Song song = SongLoader.getSongFromPath(songUri, MP_ALL_AudioPreviewActivity.this);
        pathView.setText(song.filePath);
        nameView.setText(song.title);

        long millis = song.duration;
        // For 3,725,000 ms: seconds 3725 % 60 = 5, minutes 62 % 60 = 2, hours 1, giving
        // "01:02:05". Hours are taken modulo 24, so a 25-hour file shows 01.
        int seconds = (int) (millis / 1000L) % 60;
        int minutes = (int) (millis / 60000L % 60L);
        int hours = (int) (millis / 3600000L % 24L);
        String durationText;
        if (hours == 0) {
            durationText = String.format("%02d:%02d", minutes, seconds);
        } else {
            durationText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        durationView.setText(new StringBuilder().append(durationText).toString());
        artistView.setText(song.artistName);
        // The format is the text after the last dot, so "/music/a.mp3" gives "mp3". With no dot,
        // lastIndexOf returns -1 and the whole path is shown.
        formatView.setText(song.filePath.substring(song.filePath.lastIndexOf(".") + 1, song.filePath.length()));

        try {
            // Any exception while building the Glide request is ignored, and the view keeps its
            // layout image.
            RequestManager requestManager = Glide.with(MP_ALL_AudioPreviewActivity.this);
            long albumId = song.albumId;
            // without an album id the art is looked up by the track itself
            requestManager.load(albumId < 0L ? Uri.parse("content://media/external/audio/media/" + song.id + "/albumart")
                    : ContentUris.withAppendedId(ALBUM_ART_URI, albumId)).h().g().crossFade().into(albumArtView);
        } catch (Exception ignored) {

        }
        clearCacheAndScan();
    }


    /**
     * Deletes the entries directly inside the temp audio directory. listFiles returns null when
     * the directory is missing, and then nothing is deleted. After that it triggers a media scan
     * so newly written files become visible to the media store.
     */
    private void clearCacheAndScan() {
        File dir1 = new File(MP_ALL_Application.tempAudioDirPath);
        File[] files = dir1.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                f.delete();
            }
        }
        String fileTarget = MP_ALL_Application.mergerTempDirPath;
        // From Ice Cream Sandwich on, only the merger temp path is scanned and the callback just
        // prints the result. Older versions broadcast MEDIA_MOUNTED for the whole external storage
        // root instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, new String[]{fileTarget}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    System.out.println(" Path " + path);
                    System.out.println(" Uri " + uri);
                }
            });
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }


    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // With FLAG_ACTIVITY_CLEAR_TOP, if a home instance is already in the task, the
                // activities above it are finished, this one included.
                startActivity(new Intent(this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }


    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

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
    public void onBackPressed() {
        // super is not called, so leaving this screen relies on the CLEAR_TOP start of the home
        // activity.
        startActivity(new Intent(this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public final void onPlay() {
        super.onPlay();
        // Until this file has been started from here, the label stays on play even if another
        // track is playing.
        if (autoPlay) {
            playButton.setText(getString(R.string.play));
        } else {
            if (MusicPlayer.isPlaying()) {
                playButton.setText(getString(R.string.pause_button_text));
            } else {
                playButton.setText(getString(R.string.play));
            }
        }
    }

}
