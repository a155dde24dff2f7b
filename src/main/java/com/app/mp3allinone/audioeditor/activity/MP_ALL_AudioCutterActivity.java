/*
 * Lets the user preview and trim one song, then writes the chosen span to a new file with FFmpeg.
 * onCreate resolves the song and wires the range bar, the one-second nudge buttons, the preview
 * player and the save dialog. It also loads the FFmpeg binary, and a failed load ends the screen.
 * Cutting runs through showSaveDialog, then cut, then on success saveCut, which records the file,
 * may set it as a default sound and opens the preview screen. The preview player is created on
 * first play and released before cutting and on leaving.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.listener.RangeListener;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.view.CrystalRangeSeekbar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cuts the part of a song between the two thumbs of the range bar into a new file in the cutter
 * folder, enters it in the media store with the chosen type and, for an alarm, notification or
 * ringtone, makes it that default sound. The song comes as a path under "key". Times are in
 * milliseconds.
 */
public class MP_ALL_AudioCutterActivity extends AppCompatActivity {

    /**
     * Set once in onCreate. The screen finishes when the path does not resolve, so every later
     * method can rely on it.
     */
    private Song songModel;
    private ImageView albumArtView, playPauseView, minusStartView, plusStartView, minusEndView, plusEndView;
    private SeekBar progressSeekBar;
    private TextView currentTimeText, totalTimeText, cutHintText, leftDurationText, rightDurationText, cancelText, cutNowText;
    private CrystalRangeSeekbar cutRangeSeekBar;
    /**
     * Created lazily by playSelection and set back to null by releasePlayer; every user checks it
     * first.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    /**
     * Null when the device was offline at creation, so the lifecycle calls check it.
     */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.mp3_cutter));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The callers set "fulladshow" just before opening the cutter: the full-screen ad shows
        // once and the flag is cleared.
        if (MP_ALL_Application.preferences.getBoolean("fulladshow", false)) {
            MP_ALL_Application.showFullScreenAd();
            MP_ALL_Application.preferencesEditor.putBoolean("fulladshow", false);
            MP_ALL_Application.preferencesEditor.commit();
        }

        songModel = SongLoader.getSongFromPath(getIntent().getStringExtra("key"), this);
        if (songModel == null) {
            // Returns before any view is wired, so nothing below runs without a song.
            finish();
            return;
        }

        albumArtView = findViewById(R.id.AudioAlbumArt);
        progressSeekBar = findViewById(R.id.MusicProgressSeekbar);
        currentTimeText = findViewById(R.id.currentplaytime);
        totalTimeText = findViewById(R.id.totaltime);
        playPauseView = findViewById(R.id.PlayPauseImageView);
        cutHintText = findViewById(R.id.CutPointLableTextView);
        cutRangeSeekBar = findViewById(R.id.CutProgressSeekbar);
        minusStartView = findViewById(R.id.MinusStartImageView);
        plusStartView = findViewById(R.id.PlusStartImageView);
        minusEndView = findViewById(R.id.MinusEndImageView);
        plusEndView = findViewById(R.id.PlusEndImageView);
        leftDurationText = findViewById(R.id.LeftDurationTextview);
        rightDurationText = findViewById(R.id.RightDurationTextview);
        cancelText = findViewById(R.id.CancelTextView);
        cutNowText = findViewById(R.id.CutAudionowTextView);

        if (NetworkUtil.isOnline(this)) {
            // The banner is created only if the device is online at creation; coming online later
            // adds no banner.
            adView = MP_ALL_Application.createBannerAd(this);
            ((LinearLayout) findViewById(R.id.TopbannerLayout)).addView(adView);
        }

        ViewUtil.applyFont(totalTimeText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(currentTimeText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(cutHintText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(leftDurationText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(rightDurationText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(cutNowText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(cancelText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        try {
            Glide.with(this).load(VersionUtils.getAlbumArtUri(songModel.albumId).toString()).h().g().crossFade().into(albumArtView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The range spans the whole song at first.
        cutRangeSeekBar.absoluteMaxValue = cutRangeSeekBar.maxStartValue = songModel.duration;
        // absoluteMaxValue fixes the scale, and the start values then put the thumbs at 0 and at
        // the song's end.
        cutRangeSeekBar.setMinStartValue(0F).setMaxStartValue(songModel.duration).apply();
        cutRangeSeekBar.setOnRangeSeekbarChangeListener(new RangeListener() {
            @Override
            public void onRange(Number start, Number end) {
                showRange();
                // A moved range stops the preview, which next plays from the new start.
                pausePlayback();
            }
        });
        showRange();
        // Progress uses the same milliseconds as the player's position, so the bar and the seek
        // map directly onto each other.
        progressSeekBar.setMax(songModel.duration);
        totalTimeText.setText(MP_ALL_AudioSplitterActivity.formatTime(Long.valueOf(songModel.duration)));
        currentTimeText.setText(MP_ALL_AudioSplitterActivity.formatTime(0L));
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags move the player; the updater's own setProgress calls arrive with
                // fromUser false.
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

        // The four buttons move one end of the range by a second, keeping the start at least a
        // second before the end and both within the song.
        minusStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a start of 400 goes to 0, not -600.
                moveRange(Math.max(0, start() - 1000), end());
            }
        });
        plusStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with start 3000 and end 3500, 4000 is not below 3500, so nothing moves.
                if (start() + 1000 < end()) {
                    moveRange(start() + 1000, end());
                }
            }
        });
        minusEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (end() - 1000 > start()) {
                    moveRange(start(), end() - 1000);
                }
            }
        });
        plusEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: an end 300 short of the duration goes to the duration, not past it.
                moveRange(start(), Math.min(songModel.duration, end() + 1000));
            }
        });

        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    playSelection();
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cutNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });

        // The binary must load before cut can run a command. A load failure and an unsupported
        // device both show the dialog that ends the screen.
        ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showNotSupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showNotSupportedDialog();
        }
    }

    private long start() {
        // The bar's selected values are read as Long milliseconds.
        return (Long) cutRangeSeekBar.getSelectedMinValue();
    }

    private long end() {
        return (Long) cutRangeSeekBar.getSelectedMaxValue();
    }

    private void moveRange(long start, long end) {
        cutRangeSeekBar.setMinStartValue(start).setMaxStartValue(end).apply();
    }

    private void showRange() {
        leftDurationText.setText(MP_ALL_AudioSplitterActivity.formatTime(start()));
        rightDurationText.setText(MP_ALL_AudioSplitterActivity.formatTime(end()));
    }

    /**
     * Plays from the start of the range; the updater pauses at its end.
     */
    private void playSelection() {
        if (mediaPlayer == null) {
            // Built only on the first play; later plays reuse the prepared player.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(songModel.filePath);
                mediaPlayer.prepare();
            } catch (Exception e) {
                Log.e("AudioCutter", "Error setting data source", e);
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
        }
        // Asks for transient focus with no listener: other audio is asked to pause for the
        // preview, and later focus changes are not acted on.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Every play starts from the range start, not where a pause left off. Example: with range
        // 10000 to 25000, paused at 18000, play starts again at 10000.
        mediaPlayer.seekTo((int) start());
        mediaPlayer.start();
        playPauseView.setImageResource(R.drawable.ic_paus_player);
        // Removing before posting keeps a single updater loop, even when play is tapped
        // repeatedly.
        progressSeekBar.removeCallbacks(progressUpdater);
        progressSeekBar.post(progressUpdater);
    }

    private void pausePlayback() {
        // The updater is stopped first so it does not post itself again after the pause.
        progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playPauseView.setImageResource(R.drawable.ic_play_player);
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            progressSeekBar.setProgress(position);
            currentTimeText.setText(MP_ALL_AudioSplitterActivity.formatTime(Long.valueOf(position)));
            // Stops at the range end, or when the player stopped on its own, such as at the song's
            // end. Example: with end 25000, a tick reading 25040 pauses. The check runs every 100
            // ms, so playback can run up to that long past the end.
            if (position >= end() || !mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                progressSeekBar.postDelayed(progressUpdater, 100);
            }
        }
    };

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // The updater is removed before release, because its next run would read a released
            // player.
            progressSeekBar.removeCallbacks(progressUpdater);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The shared save dialog: a name (not empty) and what to save the cut as.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this, R.style.PlayerDialog);
        dialog.setContentView(R.layout.file_savedialog);
        final EditText fileNameEditText = dialog.findViewById(R.id.filename);
        final Spinner saveTypeSpinner = dialog.findViewById(R.id.ringtone_type);
        final TextView errorTextView = dialog.findViewById(R.id.mp3CutnameError);
        // A generated default name, so a tap on save works without typing.
        fileNameEditText.setText(VersionUtils.generateFileName("cut"));
        ViewUtil.clearOnEdit(fileNameEditText, errorTextView);

        // The position of each entry is the saveAs index used by cut and by saveCut's two arrays,
        // so reordering them changes what gets saved.
        List<String> types = new ArrayList<>();
        types.add(getResources().getString(R.string.save_type_music));
        types.add(getResources().getString(R.string.save_type_alarm));
        types.add(getResources().getString(R.string.save_type_notification));
        types.add(getResources().getString(R.string.save_type_ringtone));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_default_view, types) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ViewUtil.applyFont(view, "HelveticaNeue Light.ttf");
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        saveTypeSpinner.setAdapter(adapter);

        dialog.findViewById(R.id.linear_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.linear_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fileNameEditText.getText().toString().trim();
                // A blank name keeps the dialog open and shows the error.
                if (name.isEmpty()) {
                    errorTextView.setText(getResources().getString(R.string.enter_track_name));
                    fileNameEditText.requestFocus();
                    return;
                }
                dialog.dismiss();
                // The dialog is dismissed before the cut, so the progress dialog is the only one
                // showing.
                cut(name, saveTypeSpinner.getSelectedItemPosition());
            }
        });
        dialog.show();
    }

    /**
     * Copies the range into cutterDirPath/name + the song's extension. saveAs 0..3 is music,
     * alarm, notification or ringtone.
     */
    private void cut(final String name, final int saveAs) {
        // The preview is released so nothing plays during the cut.
        releasePlayer();
        playPauseView.setImageResource(R.drawable.ic_play_player);
        String path = songModel.filePath;
        int dot = path.lastIndexOf(".");
        // Keeps the source's extension when the last dot falls after the last slash. Example: a
        // path ending in song.flac gives .flac, while a path ending in a.b/song has its dot before
        // the slash and gets .mp3.
        String ext = dot > path.lastIndexOf("/") ? path.substring(dot) : ".mp3";
        new File(MP_ALL_Application.cutterDirPath).mkdirs();
        // The -y option below overwrites any file already at this path.
        final String outPath = new File(MP_ALL_Application.cutterDirPath, name + ext).getAbsolutePath();
        // Captured now, because the callback runs later and needs the span's length for the media
        // store.
        final long start = start(), end = end();
        // -c copy copies the streams without re-encoding. -map_metadata 0 carries the source's
        // tags over, and the title tag is then set to the chosen name.
        String[] command = {"-y", "-i", path, "-ss", seconds(start), "-to", seconds(end), "-c", "copy", "-map_metadata", "0",
                "-metadata", "title=" + name, outPath};

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait....");
        // Not cancelable: it closes only from the result callbacks, or when another command is
        // already running.
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String output) {
                    // On failure the output is logged and the unsupported-device dialog ends the
                    // screen.
                    Log.e("AudioCutter", output);
                    progressDialog.dismiss();
                    showNotSupportedDialog();
                }

                @Override
                public void onSuccess(String output) {
                    progressDialog.dismiss();
                    saveCut(outPath, name, saveAs, end - start);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            progressDialog.dismiss();
        }
    }

    private static String seconds(long millis) {
        // Locale.US keeps the decimal point FFmpeg expects. Example: 83500 ms gives 83.500.
        return String.format(Locale.US, "%.3f", millis / 1000.0);
    }

    /**
     * Enters the cut in the media store with the flag of its type (as the merger's insert does),
     * makes an alarm, notification or ringtone the default one, and opens the result screen.
     */
    private void saveCut(String outPath, String name, int saveAs, long duration) {
        String[] flags = {MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_RINGTONE};
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, outPath);
        values.put(MediaStore.Audio.Media.TITLE, name);
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType(songModel.filePath));
        values.put(MediaStore.Audio.Media.ARTIST, songModel.artistName);
        // Artist and album come from the source, so the cut is listed under the same ones.
        values.put(MediaStore.Audio.Media.ALBUM, songModel.albumName);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        // DATE_ADDED is in seconds, hence the division.
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // flags[saveAs] sets the one flag that matches the spinner choice, so saveAs must be 0 to
        // 3.
        values.put(flags[saveAs], true);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        // Slot 0 is a placeholder: music never becomes a default sound, because the check below
        // requires saveAs above 0.
        int[] ringtoneTypes = {0, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE};
        // A failed insert returns null, and then no default is set.
        if (saveAs > 0 && uri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneTypes[saveAs], uri);
        }
        // As the merger does, the new file is also handed to the media scanner.
        MediaScannerConnection.scanFile(this, new String[]{outPath}, null, null);
        // The preview screen receives the file path under newsonguri, and the cutter closes.
        startActivity(new Intent(this, MP_ALL_AudioPreviewActivity.class).putExtra("newsonguri", outPath));
        finish();
    }

    /**
     * The media store's mime type of the source, which the cut keeps.
     */
    private String mimeType(String path) {
        // Fallback used when the source has no media-store row, or no mime type in it.
        String type = "audio/mpeg";
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.MIME_TYPE}, MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                type = cursor.getString(0);
            }
            cursor.close();
        }
        return type;
    }

    void showNotSupportedDialog() {
        // Not cancelable, and its only button finishes the screen, so a device without FFmpeg
        // cannot reach the cut.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.not_supported))
                .setMessage(getString(R.string.device_not_supported))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cutter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // The search screen opens a new cutter on the song picked there.
                startActivity(new Intent(this, MP_ALL_AudioSearchActivity.class).putExtra("Extra", "mp3Cutter"));
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The preview player is released before finishing; the default back handling is not
        // called.
        releasePlayer();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Covers every other way out, such as the finish after saveCut opens the preview screen.
        // releasePlayer does nothing when the player is already released.
        releasePlayer();
        if (adView != null) {
            adView.destroy();
        }
    }
}
