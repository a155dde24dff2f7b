/*
 * Plays one song passed in the intent and splits it into two files at a point the user picks,
 * using an FFmpeg wrapper. onCreate binds the views, puts the split bar at the song's middle,
 * starts playback and loads the ffmpeg binary. The play button, the playback bar and the split
 * controls all act on the one MediaPlayer field, and the paused flag tells a paused player apart
 * from a stopped or missing one. Tapping split releases the player, runs one ffmpeg command that
 * writes the part before the split point and the part after it, then media-scans both files. The
 * second file's scan closes the progress dialog and shows a success dialog, while an ffmpeg
 * failure shows a dialog; confirming either one closes the screen.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.io.File;
import java.lang.reflect.Field;

public class MP_ALL_AudioSplitterActivity extends AppCompatActivity {

    private ImageView albumArtView;
    private SeekBar musicProgressSeekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView playPauseView;
    private ImageView splitDownView;
    private ImageView splitUpView;
    private TextView splitDurationView;
    private TextView splitNowView;
    private TextView cancelView;
    /**
     * Split point bar; its progress, in milliseconds, is the split point that the ffmpeg command
     * uses.
     */
    private SeekBar splitSeekBar;
    /**
     * The single player; it is null until startPlayback runs, and again after a split, a back
     * press or destroy, since each of these releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set by pausePlayback and cleared by the play button's resume branch; split and back press
     * also clear it when they release the player.
     */
    private boolean paused;
    /**
     * Its duration is used as milliseconds throughout, the same unit as MediaPlayer positions and
     * both seek bars.
     */
    private Song songModel;
    private FFmpeg ffmpeg;
    private Toolbar toolbar;
    /**
     * A new one is made on each split tap; it is dismissed by the ffmpeg failure callback, or by
     * dialogScanClient once the second output file is scanned.
     */
    private ProgressDialog progressDialog;
    private TextView splitPointLabelView;
    private AudioManager audioManager;
    /**
     * Pauses only on a permanent focus loss; transient losses and focus regain leave the player as
     * it is.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mediaPlayer != null) {
                pausePlayback();
            }
        }
    };
    /**
     * Scan callback for the first output file; it only logs the scanned path and the resulting
     * URI.
     */
    MediaScannerConnection.MediaScannerConnectionClient logScanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + s);
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    };
    /**
     * Scan callback for the second output file; this is the one that ends the split flow.
     */
    MediaScannerConnection.MediaScannerConnectionClient dialogScanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + s);
            Log.i("ExternalStorage", "-> uri=" + uri);
            // View work goes through runOnUiThread, which runs it at once when already on the UI
            // thread and queues it otherwise.
            MP_ALL_AudioSplitterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the dialog when the screen is already closing, for example after a
                    // back press during the split.
                    if (!MP_ALL_AudioSplitterActivity.this.isFinishing()) {
                        MP_ALL_AudioSplitterActivity.this.progressDialog.dismiss();
                        final Dialog cuatomdialog = new Dialog(MP_ALL_AudioSplitterActivity.this, R.style.NewDialog);
                        cuatomdialog.setContentView(R.layout.app_message_dialog);
                        cuatomdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        TextView header = (TextView) cuatomdialog.findViewById(R.id.header);
                        TextView msgtext = (TextView) cuatomdialog.findViewById(R.id.msgtext);
                        Button okbtn = (Button) cuatomdialog.findViewById(R.id.okbtnindialog);
                        ViewUtil.applyFont(header, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                        ViewUtil.applyFont(msgtext, "HelveticaNeue Light.ttf");
                        ViewUtil.applyFont(okbtn, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                        ViewUtil.applyFont(msgtext, "HelveticaNeue Light.ttf");
                        msgtext.setText("" + MP_ALL_AudioSplitterActivity.this.getResources().getString(R.string.sucess_message));
                        cuatomdialog.show();
                        okbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cuatomdialog.dismiss();
                                // Confirming the message ends the activity as well as the dialog.
                                MP_ALL_AudioSplitterActivity.this.finish();
                            }
                        });
                    }
                }
            });
        }
    };
    /**
     * Ticks once per second while the player plays: it re-posts itself first, then copies the
     * position into the playback bar and the time label. When the player exists but is not
     * playing, it removes its own pending posts and stops, so every resume path must post it
     * again; with a null player it just stops without posting.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    musicProgressSeekBar.postDelayed(progressUpdater, 1000);
                    musicProgressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentTimeView.setText(formatTime(Long.valueOf((long) mediaPlayer.getCurrentPosition())));
                    return;
                }
                musicProgressSeekBar.removeCallbacks(progressUpdater);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_splitter);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            this.toolbar.setTitle(getResources().getString(R.string.audio_splitter));
            setSupportActionBar(this.toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // The song must arrive as a Parcelable under "songmodel"; a missing extra fails at the
        // first use of songModel below.
        this.songModel = getIntent().getParcelableExtra("songmodel");
        this.albumArtView = (ImageView) findViewById(R.id.AudioAlbumArt);
        this.musicProgressSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
        this.currentTimeView = (TextView) findViewById(R.id.currentplaytime);
        this.cancelView = (TextView) findViewById(R.id.CancelTextView);
        this.totalTimeView = (TextView) findViewById(R.id.totaltime);
        this.playPauseView = (ImageView) findViewById(R.id.PlayPauseImageView);
        this.splitDurationView = (TextView) findViewById(R.id.SplitDurationTextview);
        this.splitNowView = (TextView) findViewById(R.id.SplitAudionowTextView);
        this.splitDownView = (ImageView) findViewById(R.id.SplitDownImageView);
        this.splitUpView = (ImageView) findViewById(R.id.SplitUpImageView);
        this.splitSeekBar = (SeekBar) findViewById(R.id.SplitProgressSeekbar);
        this.splitPointLabelView = (TextView) findViewById(R.id.SplitPointLableTextView);
        ViewUtil.applyFont(this.totalTimeView, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(this.currentTimeView, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(this.splitPointLabelView, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(this.splitNowView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(this.cancelView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The split bar spans the whole song in milliseconds and starts in the middle: a 200000 ms
        // song starts at 100000, and the label reads 01:40.
        this.splitSeekBar.setMax(this.songModel.duration);
        this.splitSeekBar.setProgress(this.songModel.duration / 2);
        this.splitDurationView.setText("" + formatTime(Long.valueOf((long) (this.songModel.duration / 2))));
        this.splitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded, because the step buttons call
                // updateSplitPosition themselves and then call setProgress, which arrives here
                // with fromUser false.
                if (fromUser) {
                    updateSplitPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel takes the same path as the back key, so the player is released before the
                // screen finishes.
                onBackPressed();
            }
        });
        // Moves the split point one second back
        this.splitDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress goes through a string and is parsed back; a NumberFormatException
                // from the parse is an IllegalArgumentException, so the catch below swallows it.
                String current = String.valueOf(splitSeekBar.getProgress());
                try {
                    if (!String.valueOf(current).isEmpty() && !String.valueOf(current).isEmpty()) {
                        long currentduration = Long.valueOf(Long.parseLong(current)).longValue();
                        // Any positive position steps back 1000 ms, so 500 becomes -500:
                        // formatTime shows 00:00 and the bar's setProgress clamps to 0.
                        if (currentduration > 0) {
                            long currentduration2 = currentduration - 1000;
                            updateSplitPosition( Long.valueOf(currentduration2));
                            splitSeekBar.setProgress((int) currentduration2);
                        }
                    }
                } catch (IllegalArgumentException e) {
                }
            }
        });
        // Moves the split point one second forward
        this.splitUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = String.valueOf(splitSeekBar.getProgress());
                try {
                    if (!String.valueOf(current).isEmpty() && !String.valueOf(current).isEmpty()) {
                        long currentduration = Long.valueOf(Long.parseLong(current)).longValue();
                        // Steps forward while below the song length, so from duration minus 500 it
                        // lands 500 ms past the end; the bar clamps to its max, while the label is
                        // formatted from the unclamped value.
                        if (currentduration < songModel.duration) {
                            long currentduration2 = currentduration + 1000;
                            updateSplitPosition((Long) ( currentduration2));
                            splitSeekBar.setProgress((int) currentduration2);
                        }
                    }
                } catch (IllegalArgumentException e) {
                }
            }
        });
        try {
            // Errors thrown while starting the album art load are logged, and the image view keeps
            // its layout default.
            Glide.with(this).load(VersionUtils.getAlbumArtUri(songModel.albumId).toString()).h().g().crossFade().into(this.albumArtView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.musicProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging the playback bar only seeks the player; unlike the split bar it neither
                // moves the split point nor pauses.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: a paused player resumes where it stopped; a missing or non-playing,
                // non-paused player (for example one that reached the end) is rebuilt from the
                // start by startPlayback; a playing one is paused.
                if (!paused) {
                    if (mediaPlayer == null) {
                        startPlayback();
                    } else if (!mediaPlayer.isPlaying()) {
                        startPlayback();
                    } else {
                        pausePlayback();
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                } else {
                    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    mediaPlayer.start();
                    paused = false;
                    // The updater removed itself while paused, so it has to be posted again here.
                    musicProgressSeekBar.postDelayed(progressUpdater, 1000);
                    playPauseView.setImageResource(R.drawable.ic_paus_player);
                }
            }
        });
        this.totalTimeView.setText(formatTime(Long.valueOf((long) this.songModel.duration)));
        // Stops playback and splits the file at the chosen point into two new files with ffmpeg
        this.splitNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(MP_ALL_AudioSplitterActivity.this);
                progressDialog.setMessage("Please Wait....");
                progressDialog.show();
                // Stops the updater and releases the player; afterwards mediaPlayer is null, so
                // the play button builds a fresh player through startPlayback.
                musicProgressSeekBar.removeCallbacks(progressUpdater);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    paused = false;
                }
                // Kept when the path has no dot: lastIndexOf returns -1, substring throws, and the
                // catch leaves ".mp3". For "/music/a.m4a" the extension becomes ".m4a", so both
                // parts keep the source's container.
                String fileExtension = ".mp3";
                try {
                    fileExtension = MP_ALL_AudioSplitterActivity.this.songModel.filePath.substring(MP_ALL_AudioSplitterActivity.this.songModel.filePath.lastIndexOf("."), MP_ALL_AudioSplitterActivity.this.songModel.filePath.length());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Both names come from the title: "My Song" gives MySongMp3allInOne1 and
                // MySongMp3allInOne2 after buildOutputFile filters them, and -y in the command
                // lets a later split of the same title overwrite them.
                final String outFile1 = buildOutputFile(MP_ALL_Application.splitterDirPath, MP_ALL_AudioSplitterActivity.this.songModel.title + "_Mp3allInOne_1", fileExtension);
                final String outFile2 = buildOutputFile(MP_ALL_Application.splitterDirPath, MP_ALL_AudioSplitterActivity.this.songModel.title + "_Mp3allInOne_2", fileExtension);
                // Split point in milliseconds; formatTime drops the sub-second part, so 90500
                // becomes 01:30 and both cuts fall on whole seconds.
                String splitpoint = String.valueOf(splitSeekBar.getProgress());
                // One ffmpeg run with one input and two outputs. Options apply to the output file
                // that follows them, so -t caps the first file at the split point and -ss makes
                // the second start there. Streams are copied without re-encoding, -map_metadata 0
                // carries over the input tags, and each title tag is then overridden.
                String[] cmd = {"-y", "-i", MP_ALL_AudioSplitterActivity.this.songModel.filePath, "-t", "" + formatTime(Long.valueOf(splitpoint)), "-c", "copy", "-map_metadata", "0",
                        "-metadata", "title=" + "" + MP_ALL_AudioSplitterActivity.this.songModel.title + " Mp3allInOne_1", outFile1,
                        "-ss", "" + formatTime(Long.valueOf(splitpoint)), "-codec", "copy", "-map_metadata", "0",
                        "-metadata", "title=" + "" + MP_ALL_AudioSplitterActivity.this.songModel.title + " Mp3allInOne_2", outFile2};
                try {
                    ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onFailure(String message) {
                            // On failure no file is scanned; the not-supported dialog closes the
                            // screen once it is confirmed.
                            progressDialog.dismiss();
                            showNotSupportedDialog();
                        }

                        @Override
                        public void onSuccess(String message) {
                            // Only a successful run is scanned. Just the second file's scan ends
                            // in the success dialog, while the first scan only logs.
                            MP_ALL_AudioSplitterActivity.scanMediaFile(MP_ALL_AudioSplitterActivity.this, outFile1, logScanClient);
                            MP_ALL_AudioSplitterActivity.scanMediaFile(MP_ALL_AudioSplitterActivity.this, outFile2, dialogScanClient);
                        }

                        @Override
                        public void onProgress(String message) {
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
                }
            }
        });
        // Playback starts as soon as the screen opens, before the ffmpeg binary load is started.
        startPlayback();
        try {
            if (this.ffmpeg == null) {
                this.ffmpeg = FFmpeg.getInstance(this);
            }
            // Both the onFailure() callback and FFmpegNotSupportedException lead to the not-supported dialog. Any other
            // exception is only logged and the screen stays open.
            this.ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    Log.d("ACA", "ffmpeg : correct Loaded");
                }

                @Override
                public void onFailure() {
                    showNotSupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showNotSupportedDialog();
        } catch (Exception e) {
            Log.d("ACA", "EXception no controlada : " + e);
        }
    }

    /**
     * Not cancelable, so the positive button is the only way out, and it finishes the activity. It
     * is shown when the binary fails to load and when a split command fails.
     */
    final void showNotSupportedDialog() {
        new AlertDialog.Builder(this).setIcon(17301543).setTitle(getString(R.string.not_supported)).setMessage(getString(R.string.device_not_supported)).setCancelable(false).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * Moves the split label, the playback bar and the player to the same position in milliseconds.
     * The value passes through a string into Integer.parseInt, so it must fit in an int; 65000
     * shows as 01:05. A playing player is paused and its icon switched, so the user resumes from
     * the new point with the play button.
     */
    public final void updateSplitPosition(Number progress) {
        String progres = String.valueOf(progress);
        this.splitDurationView.setText("" + formatTime(Long.valueOf(progres)));
        int pos = Integer.parseInt(progres);
        this.musicProgressSeekBar.setProgress(pos);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(pos);
            this.currentTimeView.setText(formatTime(Long.valueOf((long) this.mediaPlayer.getCurrentPosition())));
            if (this.mediaPlayer.isPlaying()) {
                pausePlayback();
                this.playPauseView.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * scanClient is called back on both paths. The API 19+ broadcast needs a FileProvider
     * declared with the authority package name plus ".fileprovider" whose paths cover this file,
     * otherwise getUriForFile throws IllegalArgumentException.
     */
    public static void scanMediaFile(Context context, String path, MediaScannerConnection.MediaScannerConnectionClient scanClient) {
        // Below API 19 the broadcast carries a plain file URI built from the path, with no
        // FileProvider involved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(new File(path)));
            context.sendBroadcast(mediaScanIntent);
            MediaScannerConnection.scanFile(context, new String[]{path}, null, scanClient);
            return;
        }
        Intent mediaScanIntent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent2.setData(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(path)));
        context.sendBroadcast(mediaScanIntent2);
        MediaScannerConnection.scanFile(context, new String[]{path}, null, scanClient);
    }

    // Keeps only letters and digits of the name and returns the full path in the given folder
    private static String buildOutputFile(String Path, String filename, String extension) {
        // Creates the folder and any missing parents before the path is built.
        File outputdir = new File(Path);
        if (!outputdir.exists()) {
            outputdir.mkdirs();
        }
        String filename2 = "";
        // Keeps only letters and digits, dropping spaces, underscores, dots and slashes: "A/B_1"
        // becomes "AB1".
        for (int i = 0; i < filename.length(); i++) {
            if (Character.isLetterOrDigit(filename.charAt(i))) {
                filename2 = filename2 + filename.charAt(i);
            }
        }
        String fn = filename2.replaceAll(" ", "_");
        // The extension is appended as given, without the filtering applied to the name.
        return new File(outputdir, fn + extension).getAbsolutePath();
    }

    /**
     * Needs a non-null player, and every caller here checks for one first. The flag is set so that
     * the play button resumes this player instead of rebuilding it.
     */
    public final void pausePlayback() {
        this.paused = true;
        this.playPauseView.setImageResource(R.drawable.ic_play_player);
        this.mediaPlayer.pause();
    }

    /**
     * Creates a new player each time it is called, releasing the previous one. Audio focus is
     * requested only after prepare() succeeds, and a failure here is only logged.
     */
    private void startPlayback() {
        // The old player is released before it is replaced, so only one exists at a time.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = createMediaPlayer(this);
        this.mediaPlayer.setWakeMode(getApplicationContext(), 1);
        this.mediaPlayer.setAudioStreamType(3);
        // Any pending updater post is dropped before a new one is queued, so restarting never
        // doubles the ticks.
        this.musicProgressSeekBar.removeCallbacks(this.progressUpdater);
        this.musicProgressSeekBar.postDelayed(this.progressUpdater, 1000);
        this.musicProgressSeekBar.setProgress(0);
        this.playPauseView.setImageResource(R.drawable.ic_paus_player);
        // The bar's range follows the song's stored duration, not the length the player reports.
        this.musicProgressSeekBar.setMax(this.songModel.duration);
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // This listener is the only place where startPlayback starts the player.
                mp.start();
            }
        });
        try {
            // If setting the source or preparing throws, the error is only logged: the icon
            // already shows pause, the player is left unprepared, and no audio focus is requested.
            this.mediaPlayer.setDataSource(this.songModel.filePath);
            this.mediaPlayer.prepare();
            this.audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    // On API 19+ attaches a SubtitleController to the player through reflection
    private static MediaPlayer createMediaPlayer(final Context mContext) {
        MediaPlayer mediaPlayer2 = new MediaPlayer();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return mediaPlayer2;
        }
        try {
            // The classes are looked up by name at run time. If any class, constructor, field or
            // method is absent, the catch below swallows the error and the plain player is
            // returned.
            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Object subtitleInstance = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, Class.forName("android.media.SubtitleController$Listener")}).newInstance(new Object[]{mContext, null, null});
            Field f = cSubtitleController.getDeclaredField("mHandler");
            f.setAccessible(true);
            try {
                // The no-argument Handler binds to the calling thread's Looper, which here is the
                // UI thread that runs startPlayback.
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
                return mediaPlayer2;
            } finally {
                // Access is turned off again whether or not the set worked.
                f.setAccessible(false);
            }
            // The controller is attached with a null anchor.
            mediaPlayer2.getClass().getMethod("setSubtitleAnchor", new Class[]{cSubtitleController, iSubtitleControllerAnchor}).invoke(mediaPlayer2, new Object[]{subtitleInstance, null});
        } catch (Exception e) {
        }
        return mediaPlayer2;
    }

    @Override
    public void onBackPressed() {
        // Same teardown as the split: the updater is stopped, then the player is stopped, reset
        // and released. finish() closes the screen without super.onBackPressed being called.
        this.musicProgressSeekBar.removeCallbacks(this.progressUpdater);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.paused = false;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // However the screen goes, its player, updater and audio focus go with it.
        this.musicProgressSeekBar.removeCallbacks(this.progressUpdater);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        // Focus is abandoned with the same listener object it was requested with, which is how
        // AudioManager matches the request.
        this.audioManager.abandonAudioFocus(this.audioFocusListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, as a back press; other items go to the
        // superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    /**
     * Turns milliseconds into mm:ss, or hh:mm:ss once there is at least one hour. Division
     * truncates, so 3725999 ms gives 3725 s: 5 seconds, 62 % 60 = 2 minutes, 1 hour, shown as
     * "01:02:05". Hours wrap modulo 24, and a negative value under one second gives "00:00".
     */
    public static String formatTime(Long millis) {
        Long seconds = millis / 1000;
        Integer secondsNew = Integer.valueOf(seconds.intValue() % 60);
        Integer mins = Integer.valueOf(((int) Long.valueOf(seconds.longValue() / 60).longValue()) % 60);
        Integer hours = Integer.valueOf(((int) Long.valueOf(seconds.longValue() / 3600).longValue()) % 24);
        if (hours.intValue() == 0) {
            return String.format("%02d:%02d", new Object[]{mins, secondsNew});
        }
        String str = "";
        if (hours.intValue() != 0) {
            return String.format("%02d:%02d:%02d", new Object[]{hours, mins, secondsNew});
        }
        return str;
    }
}
