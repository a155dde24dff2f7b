/*
 * Runs the now-playing screen for the track held by MusicPlayer. onCreate binds the views and
 * wires the transport, shuffle, repeat and volume controls to MusicPlayer and AudioManager, then
 * calls refreshUi. refreshUi fills in album art, title, artist and total time, and starts the
 * progress thread. ProgressUpdater loops on its own thread and every 200 ms posts a UI runnable
 * that moves the progress bar and elapsed time, except while the shared seeking flag says the user
 * is dragging. refreshUi runs again from onResume and onPlay, and onDestroy clears the updater's
 * running flag so its loop ends.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.fragment.SleepTimerDialog;
import com.app.mp3allinone.audioeditor.listener.PlayerControls;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.CircleImageView;
import com.app.mp3allinone.audioeditor.widget.MusicVisualizer;
import com.app.mp3allinone.audioeditor.widget.PlayPauseDrawable;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

public class MP_ALL_AudioPlayingActivity extends PlayerActivity implements View.OnClickListener {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * A single updater object is reused for the life of the activity. The thread field is replaced
     * with a new Thread whenever refreshUi finds the updater not running, because a finished
     * Thread cannot be started again.
     */
    private final ProgressUpdater updater = new ProgressUpdater(this);
    private Thread thread = new Thread(updater);
    /**
     * True only between the start and stop of a drag on the progress bar. While it is set, the UI
     * runnable leaves the bar and the elapsed-time text alone, so the thumb does not snap back
     * under the finger.
     */
    private boolean seeking = false;
    private PlayPauseDrawable playPauseIcon = new PlayPauseDrawable();
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private ImageView volumeIcon;
    private ImageView volumeMuteIcon;
    private CircleImageView albumArt;
    private SeekBar volumeBar;
    private TextView songTitle;
    private TextView songSubtitle;
    private TextView currentTime;
    private TextView totalTime;
    private SeekBar progressBar;
    private long duration;
    private MusicVisualizer visualizer;
    private FloatingActionButton playPauseButton;
    /**
     * A one-shot flag read and reset by refreshUi. When it is true, that single call skips the
     * Glide load, and the flag is cleared either way.
     */
    private boolean skipArtReload = false;
    private Toolbar toolbar;
    private AdView adView;
    /**
     * Taken from the boolean extra "from_service". When true, onBackPressed opens
     * MP_ALL_AudioPlayerActvity before finishing.
     */
    private boolean fromService = false;
    private LinearLayout adLayout;
    /**
     * Assigned in onCreate only when volumeBar exists. It is used by the volume slider listener
     * and by dispatchKeyEvent.
     */
    AudioManager audioManager;


    /*
     *
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);


        setContentView(R.layout.activity_now_playing);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.mp3all_songplayer));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        adLayout = (LinearLayout) findViewById(R.id.NowPlayingAdLayout);
        // The banner is only created when a network is available. Otherwise adView stays null, and
        // onPause, onResume and onDestroy skip it.
        if (MP_ALL_Application.isNetworkAvailable(MP_ALL_AudioPlayingActivity.this)) {
            adView = MP_ALL_Application.createBannerAd(MP_ALL_AudioPlayingActivity.this);
            adLayout.addView(adView);
        }
        albumArt = findViewById(R.id.album_art);
        progressBar = findViewById(R.id.MusicProgress);
        volumeBar = findViewById(R.id.volumeBar);
        songTitle = findViewById(R.id.songTitle);
        songSubtitle = findViewById(R.id.songsubTitle);
        playButton = findViewById(R.id.playSong);
        nextButton = findViewById(R.id.nextSong);
        prevButton = findViewById(R.id.prevSong);
        shuffleButton = findViewById(R.id.shuffle);
        volumeIcon = findViewById(R.id.volumeimage);
        volumeMuteIcon = findViewById(R.id.volumemuteimage);
        currentTime = findViewById(R.id.currentplaytime);
        visualizer = findViewById(R.id.visualizer);
        totalTime = findViewById(R.id.totaltime);

        ViewUtil.applyFont(totalTime, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(currentTime, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(songSubtitle, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(songTitle, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(totalTime, "HelveticaNeue Light.ttf");

        visualizer.setColor(getResources().getColor(R.color.white));

        repeatButton = findViewById(R.id.RepeateInmagView);


        if (volumeBar != null) {
            try {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The slider range matches the STREAM_MUSIC index range, so progress is used
                // directly as the volume index. For example, a stream max of 15 gives progress
                // values 0 to 15.
                volumeBar.setMax(audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeBar.setProgress(audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC));
                volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            // Flags 0 means no system volume panel or sound. This listener also
                            // fires for programmatic setProgress calls, so the mute and unmute
                            // icon clicks in onClick reach the real stream volume through here.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        volumeIcon.setOnClickListener(this);
        volumeMuteIcon.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);


        // The bar's unit is milliseconds, because refreshUi sets max to the track duration. Only
        // user-driven changes seek, so the updater's periodic setProgress calls never feed back
        // into MusicPlayer.seek.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(final SeekBar bar) {
                seeking = true;
            }

            public void onStopTrackingTouch(final SeekBar bar) {
                seeking = false;
            }

            public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
                if (fromUser) {
                    MusicPlayer.seek(progress);
                }
            }
        });


        playPauseButton = findViewById(R.id.playpausefloating);
        playPauseButton.setBackgroundColor(getResources().getColor(R.color.white));
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(playPauseClickListener);
        }

        // Repeat mode 0 shows the plain repeat icon dimmed to alpha 100 of 255. Mode 1 swaps in
        // the repeat-one icon. Mode 2 only restores full opacity and keeps whatever drawable the
        // view already has. onClick applies the same mapping after cycling.
        if (MusicPlayer.getRepeatMode() == 0) {
            repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_24dp));
            repeatButton.setAlpha(100);
        } else if (MusicPlayer.getRepeatMode() == 1) {
            repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_24dp));
        } else if (MusicPlayer.getRepeatMode() == 2) {
            repeatButton.setAlpha(255);
        }

        if (playPauseButton != null) {
            // MULTIPLY tints the play/pause drawable with the given color before it is attached to
            // the button.
            this.playPauseIcon.setColorFilter(Color.parseColor("#0d2541"), PorterDuff.Mode.MULTIPLY);
            playPauseButton.setImageDrawable(this.playPauseIcon);
            if (MusicPlayer.isPlaying()) {
                // Passing false sets the initial shape to match the current playing state without
                // animating.
                this.playPauseIcon.transformToPause(false);
            } else {
                this.playPauseIcon.transformToPlay(false);
            }
        }


        // Any non-zero shuffle mode counts as on (full opacity); mode 0 is shown dimmed.
        if (MusicPlayer.getShuffleMode() != 0) {
            shuffleButton.setAlpha(255);
        } else {
            shuffleButton.setAlpha(100);
        }

        refreshUi();

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                fromService = getIntent().getExtras().getBoolean("from_service");
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both volume keys are consumed for every action, so the system never handles them. Only
        // ACTION_DOWN changes the stream, and the slider is then resynced from the stream's actual
        // level, because a raise at the maximum leaves it unchanged.
        int action = event.getAction();
        int keycode = event.getKeyCode();
        switch (keycode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    volumeBar.setProgress(audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    volumeBar.setProgress(audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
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
    public void onResume() {
        super.onResume();
        refreshUi();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public final void onPlay() {
        super.onPlay();
        refreshUi();
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_now_playing, menu);
        return true;
    }


    /**
     * Updates the view with the current track's album art, title, artist,
     * duration and play/pause state.
     */
    private void refreshUi() {
        // Album art is reloaded on every refresh except the one right after a floating play/pause
        // click. The flag is then cleared, so later refreshes load art again.
        if (!skipArtReload) {
            Glide.with(MP_ALL_AudioPlayingActivity.this).load(VersionUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString()).f().centerCrop().into(albumArt);
        }
        skipArtReload = false;
        songTitle.setText(MusicPlayer.getTrackName());
        songSubtitle.setText(MusicPlayer.getArtistName());

        // Duration is in milliseconds and becomes the seek bar maximum, matching the positions the
        // updater writes.
        progressBar.setMax((int) MusicPlayer.duration());
        duration = MusicPlayer.duration();
        String totalduration;
        // Hours are shown only for tracks of an hour or more. For 3,725,000 ms: hours 1, minutes
        // 62 - 60 = 2, seconds 3725 - 3720 = 5, giving "01:02:05". For 185,000 ms the result is
        // "03:05".
        if ((TimeUnit.MILLISECONDS.toHours(duration)) > 0) {
            totalduration = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            );
        } else {
            totalduration = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            );
        }
        totalTime.setText(totalduration);

        // running is set to true inside ProgressUpdater.run, and false by onDestroy or by
        // ProgressUpdater.onPlay when nothing is playing. This check restarts the loop on a fresh
        // Thread after it has stopped.
        if (!updater.running) {
            thread = new Thread(updater);
            thread.start();
        }

        // animateVisualizer also sets the play/pause icon, so it only runs when the floating
        // button exists.
        if (playPauseButton != null) {
            animateVisualizer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.MenuSleepTimer:
                // The sleep timer is shown as a dialog fragment through a new transaction. Any
                // exception is logged and the item still counts as handled.
                try {
                    SleepTimerDialog mBottomSheetDialogFragment = new SleepTimerDialog();
                    mBottomSheetDialogFragment = SleepTimerDialog.newInstance();
                    mBottomSheetDialogFragment.show(getSupportFragmentManager().beginTransaction(), "dialog_sleeptimer_fragment");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                }
                return true;
            case R.id.MenuEqualizer:
                startActivity(new Intent(MP_ALL_AudioPlayingActivity.this, MP_ALL_EqualizerActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }


    /**
     * Brings the icon and visualizer in line with the player. When playing, it shows the pause
     * shape and fades the visualizer in over 1.4 s; otherwise it shows the play shape and fades it
     * out over the same time.
     */
    private void animateVisualizer() {
        if (MusicPlayer.isPlaying()) {
            this.playPauseIcon.transformToPause(false);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.visualizer, "alpha", new float[]{0.0f, 1.0f});
            objectAnimator.setDuration(1400);
            objectAnimator.start();
            return;
        }
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this.visualizer, "alpha", new float[]{1.0f, 0.0f});
        objectAnimator2.setDuration(1400);
        this.playPauseIcon.transformToPlay(false);
        objectAnimator2.start();
    }

    private final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            // the next refresh keeps the current album art
            MP_ALL_AudioPlayingActivity.this.skipArtReload = true;

            // Both transforms animate, so the icon runs toward play and then toward pause no
            // matter the current state.
            MP_ALL_AudioPlayingActivity.this.playPauseIcon.transformToPlay(true);
            MP_ALL_AudioPlayingActivity.this.playPauseIcon.transformToPause(true);
            // A Handler created here binds to the main looper, so the toggle itself runs on the UI
            // thread 250 ms after the click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 250);

        }
    };


    @Override
    public void onClick(View view) {
        // The plain play button toggles at once, without the delay or the art-reload skip used by
        // the floating button.
        if (view == playButton) {
            MusicPlayer.playOrPause();
        } else if (view == volumeIcon) {
            // Muting only moves the slider to 0. The slider's listener then sets the stream
            // volume; the other icon restores the slider's maximum the same way.
            volumeBar.setProgress(0);
        } else if (view == volumeMuteIcon) {
            volumeBar.setProgress(volumeBar.getMax());
        } else if (view == prevButton) {
            MusicPlayer.previous(MP_ALL_AudioPlayingActivity.this);
        } else if (view == nextButton) {
            MusicPlayer.next();
        } else if (view == shuffleButton) {
            // The mode is read back after cycling, so the snackbar and alpha reflect the new
            // state.
            MusicPlayer.cycleShuffle();
            if (MusicPlayer.getShuffleMode() != 0) {
                showSnackbar(getResources().getString(R.string.confirm_enable_shuffle));
                shuffleButton.setAlpha(255);
            } else {
                showSnackbar(getResources().getString(R.string.confirm_disable_shuffle));
                shuffleButton.setAlpha(100);
            }
        } else if (view == repeatButton) {
            MusicPlayer.cycleRepeat();
            if (MusicPlayer.getRepeatMode() == 0) {
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_24dp));
                showSnackbar(getResources().getString(R.string.disable_repeat));
                repeatButton.setAlpha(100);
            } else if (MusicPlayer.getRepeatMode() == 1) {
                showSnackbar(getResources().getString(R.string.enable_repeat_one));
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_24dp));
            } else if (MusicPlayer.getRepeatMode() == 2) {
                showSnackbar(getResources().getString(R.string.enable_repeat));
                repeatButton.setAlpha(255);
            }
        }
    }

    /**
     * Shows the given confirmation text in a Snackbar built on the toolbar, on a white background.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(toolbar, message, Snackbar.LENGTH_SHORT);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(Color.WHITE);
        snackbar.show();
    }


    //Back button

    public void onBackPressed() {
        // When the screen came from the service, the player list is opened first so back does not
        // leave the app. The activity finishes in both cases.
        if (fromService) {
            startActivity(new Intent(MP_ALL_AudioPlayingActivity.this, MP_ALL_AudioPlayerActvity.class));
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // This only stops the loop. The worker thread exits after its current sleep, which takes
        // up to 200 ms.
        updater.running = false;
    }

    /**
     * Does the periodic progress work off the UI thread. It also receives onPlay as a
     * PlayerControls listener, where it starts or stops the loop to follow the playing state.
     */
    final class ProgressUpdater implements PlayerControls, Runnable {


        MP_ALL_AudioPlayingActivity activity;
        /**
         * Volatile, because it is written from the UI thread (onDestroy, onPlay) and read by the
         * looping worker thread.
         */
        volatile boolean running;
        private final Runnable uiUpdater = new Runnable() {
            @Override public void run() {
                try {
                    // The player position is in milliseconds, truncated to int, so it matches the
                    // bar range set in refreshUi.
                    int duratiom = (int) MusicPlayer.position();
                    if (!activity.seeking) {
                        activity.progressBar.setProgress(duratiom);
                        String timetext;

                        // Formatted the same way as the total time, for example 65,000 ms gives
                        // "01:05".
                        if ((TimeUnit.MILLISECONDS.toHours(duratiom)) > 0) {
                            timetext = String.format("%02d:%02d:%02d",
                                    TimeUnit.MILLISECONDS.toHours(duratiom),
                                    TimeUnit.MILLISECONDS.toMinutes(duratiom) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duratiom)),
                                    TimeUnit.MILLISECONDS.toSeconds(duratiom) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duratiom))
                            );
                        } else {
                            timetext = String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(duratiom) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duratiom)),
                                    TimeUnit.MILLISECONDS.toSeconds(duratiom) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duratiom))
                            );
                        }
                        activity.currentTime.setText(timetext);
                    }
                } catch (Exception e) {
                }
            }
        };

        @Override
        public final void run() {
            // Each pass posts one UI update and sleeps 200 ms, until running is cleared. An
            // interrupted sleep is ignored and the loop goes on.
            running = true;
            while (running) {
                runOnUiThread(uiUpdater);
                try {
                    Thread.sleep(200);
                } catch (Exception ignored) {
                }
            }
        }

        @Override public void onPlay() {
            // A new loop thread starts only on a change from not running to playing, for example
            // old false and isPlaying true. If playback is not active, running becomes false and
            // any existing loop ends.
            boolean old = running;
            running = MusicPlayer.isPlaying();
            if (!old && running) {
                new Thread(this).start();
            }
        }

        @Override public void onPause2() {
        }

        @Override public void onStop2() {
        }

        ProgressUpdater(MP_ALL_AudioPlayingActivity activity) {
            this.activity = activity;
        }
    }
}
