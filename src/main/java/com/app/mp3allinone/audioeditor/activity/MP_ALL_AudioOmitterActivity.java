/*
 * Lets the user preview a song, pick a start and an end point, and then write the audio before the
 * start and the audio after the end as two separate files with FFmpeg, leaving out the span
 * between them. Playback runs through one MediaPlayer that startPlayback recreates and that pause,
 * range changes, saving, back and destroy all share; a Runnable reposts itself each second to move
 * the progress bar while the player plays. The range bar and its four step buttons hold the cut
 * bounds in milliseconds. Saving stops playback, runs one FFmpeg command with two outputs,
 * media-scans the two files one after the other, and only after the second scan opens the progress
 * screen with both paths, their summed duration, the chosen name and the save type. The FFmpeg
 * binary is loaded at the end of onCreate, and a failure there shows a dialog that closes the
 * screen.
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
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MP_ALL_AudioOmitterActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Song received under the "songmodel" extra; its duration is read as milliseconds by both seek
     * bars and by formatTime, and its filePath feeds both the player and the FFmpeg command.
     */
    private Song songModel;
    private ImageView albumArtView, playPauseView, minusStartView, plusStartView, minusEndView, plusEndView;
    private SeekBar progressSeekBar;
    private TextView currentTimeText, totalTimeText, muteHintText, leftDurationText, rightDurationText, cancelText, muteNowText;
    private CrystalRangeSeekbar muteRangeSeekBar;
    private MediaPlayer mediaPlayer;
    /**
     * Set only by pausePlayback and cleared on resume or teardown; while set, the play button
     * resumes the same player at its position instead of building a new one through startPlayback.
     */
    private boolean isPaused;
    private AudioManager audioManager;
    private FFmpeg ffmpeg;
    /**
     * Created in the save click and dismissed from the FFmpeg failure path or once the second scan
     * completes, so it is a field rather than a local.
     */
    ProgressDialog progressDialog;
    private LinearLayout topBannerLayout;
    /**
     * Stays null when there was no network at creation, which is why the lifecycle methods check
     * it before forwarding.
     */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_mutter);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_omitter_label));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // Everything below reads songModel without a null check, so the caller must always supply
        // this extra.
        songModel = getIntent().getParcelableExtra("songmodel");

        albumArtView = findViewById(R.id.AudioAlbumArt);
        progressSeekBar = findViewById(R.id.MusicProgressSeekbar);
        currentTimeText = findViewById(R.id.currentplaytime);
        cancelText = findViewById(R.id.CancelTextView);
        totalTimeText = findViewById(R.id.totaltime);
        playPauseView = findViewById(R.id.PlayPauseImageView);
        muteHintText = findViewById(R.id.MutePointLableTextView);
        leftDurationText = findViewById(R.id.LeftDurationTextview);
        rightDurationText = findViewById(R.id.RightDurationTextview);
        muteNowText = findViewById(R.id.MuteAudionowTextView);
        // Cancel goes through onBackPressed so the updater and player are torn down before the
        // activity finishes.
        cancelText.setOnClickListener(v -> onBackPressed());
        topBannerLayout = findViewById(R.id.TopbannerLayout);

        if (MP_ALL_Application.isNetworkAvailable(this)) {
            adView = MP_ALL_Application.createBannerAd(this);
            topBannerLayout.addView(adView);
        }

        minusStartView = findViewById(R.id.MinusStartImageView);
        plusStartView = findViewById(R.id.PlusStartImageView);
        minusEndView = findViewById(R.id.MinusEndImageView);
        plusEndView = findViewById(R.id.PlusEndImageView);
        muteRangeSeekBar = findViewById(R.id.MuteProgressSeekbar);
        muteRangeSeekBar.setMinStartValue(0.0F);
        // range upper bounds span the whole track
        muteRangeSeekBar.absoluteMaxValue = muteRangeSeekBar.maxStartValue = songModel.duration;

        // Labels start with the whole track selected; a 185000 ms song shows 00:00 on the left and
        // 03:05 on the right.
        leftDurationText.setText(formatTime(Long.valueOf(0)));
        rightDurationText.setText(formatTime(Long.valueOf(songModel.duration)));

        ViewUtil.applyFont(totalTimeText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(currentTimeText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(muteHintText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(leftDurationText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(rightDurationText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(muteNowText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(cancelText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        // A failed album art load is only printed; the rest of the screen works without the image.
        try {
            Glide.with(this)
                    .load(VersionUtils.getAlbumArtUri(songModel.albumId).toString())
                    .h().g().crossFade().into(albumArtView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Used to request transient focus on each start or resume and to abandon it in onDestroy.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Steps the start back by 1000 ms while it is above zero. Values go through String.valueOf
        // and Long.parseLong; NumberFormatException is an IllegalArgumentException, so a value
        // that does not print as a whole number is caught and the click does nothing.
        minusStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String leftDuration = String.valueOf(muteRangeSeekBar.getSelectedMinValue());
                String rightDuration = String.valueOf(muteRangeSeekBar.getSelectedMaxValue());
                try {
                    if (!leftDuration.isEmpty() && !rightDuration.isEmpty()) {
                        long leftValue = Long.parseLong(leftDuration);
                        long rightValue = Long.parseLong(rightDuration);
                        if (leftValue > 0) {
                            // updateRange receives the bounds from before the step: it shows them,
                            // seeks the player to the current start and pauses; the stepped bounds
                            // are then set on the bar and applied.
                            updateRange(muteRangeSeekBar.getSelectedMinValue(), muteRangeSeekBar.getSelectedMaxValue());
                            muteRangeSeekBar.setMinStartValue(leftValue - 1000).setMaxStartValue(rightValue).apply();
                        }
                    }
                } catch (IllegalArgumentException ignored) {

                }
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the updater's own setProgress calls arrive with
                // fromUser false, so they never seek back into the track.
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

        // Steps the start forward by 1000 ms only when the bounds are more than 2000 ms apart;
        // with start 5000 and end 8000, 5000 < 6000 holds and the start becomes 6000, then the
        // next tap fails 6000 < 6000, so more than 1000 ms always remain between them.
        plusStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String leftDuration = String.valueOf(muteRangeSeekBar.getSelectedMinValue());
                String rightDuration = String.valueOf(muteRangeSeekBar.getSelectedMaxValue());
                try {
                    if (!leftDuration.isEmpty() && !rightDuration.isEmpty()) {
                        long leftValue = Long.parseLong(leftDuration);
                        long rightValue = Long.parseLong(rightDuration);
                        if (leftValue < (rightValue - 2000)) {
                            updateRange(muteRangeSeekBar.getSelectedMinValue(), muteRangeSeekBar.getSelectedMaxValue());
                            muteRangeSeekBar.setMinStartValue(leftValue + 1000).setMaxStartValue(rightValue).apply();
                        }
                    }
                } catch (IllegalArgumentException ignored) {

                }
            }
        });

        // Steps the end forward by 1000 ms while it is not past the song's duration; the start is
        // re-set to its current value so only the end moves.
        plusEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String leftDuration = String.valueOf(muteRangeSeekBar.getSelectedMinValue());
                String rightDuration = String.valueOf(muteRangeSeekBar.getSelectedMaxValue());
                try {
                    if (!leftDuration.isEmpty() && !rightDuration.isEmpty()) {
                        long leftValue = Long.parseLong(leftDuration);
                        long rightValue = Long.parseLong(rightDuration);
                        if (rightValue <= songModel.duration) {
                            updateRange(muteRangeSeekBar.getSelectedMinValue(), muteRangeSeekBar.getSelectedMaxValue());
                            muteRangeSeekBar.setMaxStartValue(rightValue + 1000).setMinStartValue(leftValue).apply();
                        }
                    }
                } catch (IllegalArgumentException ignored) {

                }

            }
        });

        // Mirror of the start step: the end moves back by 1000 ms only when it lies more than 2000
        // ms after the start; with start 3000 and end 5500, 5500 > 5000 holds and the end becomes
        // 4500.
        minusEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String leftDuration = String.valueOf(muteRangeSeekBar.getSelectedMinValue());
                String rightDuration = String.valueOf(muteRangeSeekBar.getSelectedMaxValue());
                try {
                    if (!leftDuration.isEmpty() && !rightDuration.isEmpty()) {
                        long leftValue = Long.parseLong(leftDuration);
                        long rightValue = Long.parseLong(rightDuration);
                        if (rightValue > (leftValue + 2000)) {
                            updateRange(muteRangeSeekBar.getSelectedMinValue(), muteRangeSeekBar.getSelectedMaxValue());
                            muteRangeSeekBar.setMaxStartValue(rightValue - 1000).setMinStartValue(leftValue).apply();
                        }
                    }
                } catch (IllegalArgumentException ignored) {

                }
            }
        });

        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases when not paused: no player yet, a playing player to pause, or a
                // player that exists but neither plays nor is paused, such as after the track
                // ends, which startPlayback replaces and plays from the start.
                if (!isPaused) {
                    if (mediaPlayer == null) {
                        startPlayback();
                    } else if (mediaPlayer.isPlaying()) {
                        pausePlayback();
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    } else {
                        startPlayback();
                    }
                } else {
                    // Paused case: resumes the existing player where it stopped.
                    if (mediaPlayer != null) {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        mediaPlayer.start();
                        isPaused = false;
                        // The updater removed itself when it found the player paused, so it has to
                        // be posted again here.
                        progressSeekBar.postDelayed(progressUpdater, 1000);
                        playPauseView.setImageResource(R.drawable.ic_paus_player);
                    } else {
                        startPlayback();
                    }
                }
            }
        });

        muteRangeSeekBar.setOnRangeSeekbarChangeListener(new RangeListener() {
            @Override
            public void onRange(Number leftValue, Number rightValue) {
                // Bounds are cast to Long, so the bar must report Long values; both are in
                // milliseconds.
                long leftDurationValue = (Long) leftValue;
                long rightDurationValue = (Long) rightValue;
                leftDurationText.setText(formatTime(leftDurationValue));
                rightDurationText.setText(formatTime(rightDurationValue));
                if (mediaPlayer != null) {
                    // Seeks the preview to the new start so the listener hears the cut point;
                    // unlike updateRange this does not pause.
                    mediaPlayer.seekTo((int) leftDurationValue);
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentTimeText.setText(formatTime(Long.valueOf(mediaPlayer.getCurrentPosition())));
                }
            }
        });

        totalTimeText.setText(formatTime(Long.valueOf(songModel.duration)));
        // Playback begins as soon as the screen opens.
        startPlayback();

        if (NetworkUtil.isOnline(this)) {
            MP_ALL_Application.loadFullScreenAd(this);
        }

        muteNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(MP_ALL_AudioOmitterActivity.this, R.style.PlayerDialog);
                dialog.setContentView(R.layout.file_savedialog);

                TextView dialogTitle = dialog.findViewById(R.id.appsaveDialogtitle);
                TextView useAsText = dialog.findViewById(R.id.useas);

                final EditText fileNameEditText = dialog.findViewById(R.id.filename);
                // The name field is prefilled; the user may replace it, and an empty name is
                // rejected below.
                fileNameEditText.setText(VersionUtils.generateFileName(" omit "));

                final Spinner saveTypeSpinner = dialog.findViewById(R.id.ringtone_type);

                final TextView errorTextView = dialog.findViewById(R.id.mp3CutnameError);

                TextView okTextView = dialog.findViewById(R.id.save);
                TextView cancelTextView = dialog.findViewById(R.id.cancel);

                LinearLayout okButton = dialog.findViewById(R.id.linear_yes);
                LinearLayout cancelButton = dialog.findViewById(R.id.linear_no);

                ViewUtil.applyFont(fileNameEditText, "HelveticaNeue Light.ttf");
                ViewUtil.applyFont(errorTextView, "HelveticaNeue Light.ttf");
                ViewUtil.applyFont(dialogTitle, "HelveticaNeue Light.ttf");
                ViewUtil.applyFont(useAsText, "HelveticaNeue Light.ttf");
                ViewUtil.applyFont(cancelTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                ViewUtil.applyFont(okTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

                ViewUtil.clearOnEdit(fileNameEditText, errorTextView);

                // The list order fixes the index sent as "saveas": 0 music, 1 alarm, 2
                // notification, 3 ringtone.
                List<String> spinnerList = new ArrayList<>();
                spinnerList.add(getResources().getString(R.string.save_type_music));
                spinnerList.add(getResources().getString(R.string.save_type_alarm));
                spinnerList.add(getResources().getString(R.string.save_type_notification));
                spinnerList.add(getResources().getString(R.string.save_type_ringtone));

                // Both overrides apply the font to every row, in the closed spinner and in its
                // dropdown.
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MP_ALL_AudioOmitterActivity.this, R.layout.spinner_default_view, spinnerList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        ViewUtil.applyFont(view, "HelveticaNeue Light.ttf");
                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        ViewUtil.applyFont(view, "HelveticaNeue Light.ttf");
                        return view;
                    }
                };

                spinnerAdapter.setDropDownViewResource(R.layout.spinner_layout);

                saveTypeSpinner.setAdapter(spinnerAdapter);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String fileName = fileNameEditText.getText().toString().trim();
                        final String saveAs = String.valueOf(saveTypeSpinner.getSelectedItemPosition());
                        // A name that is empty after trimming keeps the dialog open, shows an
                        // error and refocuses the field.
                        if (fileName.length() != 0) {
                            dialog.dismiss();

                            progressDialog = new ProgressDialog(MP_ALL_AudioOmitterActivity.this);
                            progressDialog.setMessage("Please Wait....");
                            progressDialog.show();

                            final ArrayList<Song> outputFiles = new ArrayList<>();
                            // The updater and player are torn down before FFmpeg runs; isPaused is
                            // reset, so a later play tap finds no player and starts a new one.
                            progressSeekBar.removeCallbacks(progressUpdater);
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                isPaused = false;
                            }

                            String ext;
                            try {
                                // With "/music/song.m4a" the extension is ".m4a"; with no dot,
                                // lastIndexOf gives -1 and substring throws
                                // StringIndexOutOfBoundsException, a subclass of the caught
                                // exception, so ".mp3" is used.
                                ext = songModel.filePath.substring(songModel.filePath.lastIndexOf("."), songModel.filePath.length());
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                ext = ".mp3";
                            }

                            // Both parts go to the temp folder under names built from the title
                            // alone, so repeat saves of one song reuse the same paths, which the
                            // "-y" flag lets FFmpeg overwrite.
                            final String firstOutputPath = buildOutputPath(MP_ALL_Application.tempAudioDirPath, songModel.title + "_Mp3allInOne_1", ext);

                            final String secondOutputPath = buildOutputPath(MP_ALL_Application.tempAudioDirPath, songModel.title + "_Mp3allInOne_2", ext);

                            String leftduration = String.valueOf(muteRangeSeekBar.getSelectedMinValue());
                            String rightduration = String.valueOf(muteRangeSeekBar.getSelectedMaxValue());
                            // One input, two outputs; options placed before an output apply to
                            // that output only. The first output gets "-t" with the start bound,
                            // so it holds audio from 0 up to the start; the second gets "-ss" with
                            // the end bound, so it holds audio from the end to the track's close.
                            // Streams are copied without re-encoding, metadata is taken from input
                            // 0, and each part gets its own title. formatTime yields MM:SS or
                            // HH:MM:SS, which drops milliseconds: a start of 65400 ms is passed as
                            // "01:05".
                            String[] command = {"-y", "-i", songModel.filePath, "-t", "" + formatTime(Long.valueOf(leftduration)), "-c", "copy", "-map_metadata", "0", "-metadata", "title=" + songModel.title + " Mp3allInOne_1", firstOutputPath, "-ss", "" + formatTime(Long.valueOf(rightduration)), "-codec", "copy", "-map_metadata", "0", "-metadata", "title=" + songModel.title + " Mp3allInOne_2", secondOutputPath};
                            try {
                                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                                    @Override
                                    public void onFailure(String message) {
                                        progressDialog.dismiss();
                                        showUnsupportedDialog();
                                    }

                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onProgress(String message) {

                                    }

                                    @Override
                                    public void onSuccess(String message) {
                                        // Scans are chained: the second starts only in the first
                                        // one's callback, so outputFiles index 0 is always the
                                        // first part and index 1 the second.
                                        scanMediaFile(MP_ALL_AudioOmitterActivity.this, firstOutputPath, new MediaScannerConnection.MediaScannerConnectionClient() {

                                            @Override
                                            public void onMediaScannerConnected() {

                                            }

                                            @Override
                                            public void onScanCompleted(final String path, Uri uri) {
                                                // Scan callbacks do not run on the main thread; UI
                                                // work for the hand-off is done only inside the
                                                // runOnUiThread block below.
                                                outputFiles.add(SongLoader.getSongFromPath(path, MP_ALL_AudioOmitterActivity.this));
                                                scanMediaFile(MP_ALL_AudioOmitterActivity.this, secondOutputPath, new MediaScannerConnection.MediaScannerConnectionClient() {
                                                    @Override
                                                    public void onMediaScannerConnected() {

                                                    }

                                                    @Override
                                                    public void onScanCompleted(final String path, Uri uri) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                progressDialog.dismiss();
                                                                outputFiles.add(SongLoader.getSongFromPath(path, MP_ALL_AudioOmitterActivity.this));

                                                                // The total is the sum of both parts as loaded back
                                                                // after scanning; getSongFromPath has to find both
                                                                // files for this to work.
                                                                final long totalduration = outputFiles.get(0).duration + outputFiles.get(1).duration;
                                                                // Every extra is passed as a string, including the
                                                                // duration and the spinner index.
                                                                Intent intent = new Intent(MP_ALL_AudioOmitterActivity.this, MP_ALL_AudioOmitterProgressActivity.class);
                                                                intent.putExtra("filename", String.valueOf(fileName));
                                                                intent.putExtra("first_path", "" + outputFiles.get(0).filePath);
                                                                intent.putExtra("second_path", "" + outputFiles.get(1).filePath);
                                                                intent.putExtra("totalduration", String.valueOf(totalduration));
                                                                intent.putExtra("saveas", String.valueOf(saveAs));
                                                                startActivity(intent);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            } catch (FFmpegCommandAlreadyRunningException ignored) {
                                // A command still running from before is handled like an
                                // unsupported device: the screen closes.
                                progressDialog.dismiss();
                                showUnsupportedDialog();
                            }
                        } else {
                            errorTextView.setText(getResources().getString(R.string.enter_track_name));
                            fileNameEditText.requestFocus();
                        }
                    }
                });
                dialog.show();

            }
        });

        // FFmpeg is obtained here, at the end of onCreate, before any tap can reach the save click
        // that uses it.
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("ACA", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException ignored) {
            // A device that cannot run the binary gets the modal dialog and the screen closes;
            // other exceptions are only logged.
            showUnsupportedDialog();
        } catch (Exception e) {
            Log.d("ACA", "EXception no controlada : " + e);
        }

    }

    /**
     * Not cancelable, so its only exit is OK, which finishes the activity; used for a failed
     * binary load, a failed command and a busy FFmpeg.
     */
    void showUnsupportedDialog() {
        new AlertDialog.Builder(MP_ALL_AudioOmitterActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.not_supported))
                .setMessage(getString(R.string.device_not_supported))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MP_ALL_AudioOmitterActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Below API 19 the broadcast carries a file Uri, and above it a FileProvider Uri. On both, the
     * path is scanned and client is called back, which the save flow's hand-off to the progress
     * activity waits for.
     */
    public static void scanMediaFile(Context context, final String path, MediaScannerConnection.MediaScannerConnectionClient client) {
        // Both branches also call MediaScannerConnection.scanFile, which is what invokes client;
        // the broadcast by itself gives no callback.
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            context.sendBroadcast(intent);
            MediaScannerConnection.scanFile(context, new String[]{path}, null, client);
            return;
        }
        intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // getUriForFile needs a provider declared with the authority of the package name plus
        // ".fileprovider" whose paths cover this file; otherwise it throws
        // IllegalArgumentException and no scan starts.
        intent.setData(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(path)));
        context.sendBroadcast(intent);
        MediaScannerConnection.scanFile(context, new String[]{path}, null, client);
    }

    /**
     * Shows the given bounds in the labels but seeks to the bar's currently selected start, which
     * the step buttons also pass as leftValue; it then pauses, so a play tap resumes from that
     * start.
     */
    public final void updateRange(Number leftValue, Number rightValue) {
        long leftDurationValue = (Long) leftValue;
        long rightDurationValue = (Long) rightValue;
        leftDurationText.setText(formatTime(leftDurationValue));
        rightDurationText.setText(formatTime(rightDurationValue));
        long start = (Long) muteRangeSeekBar.getSelectedMinValue();
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) start);
            progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            currentTimeText.setText(formatTime(Long.valueOf(mediaPlayer.getCurrentPosition())));
            pausePlayback();
        }
    }

    /**
     * Keeps only letters and digits of the title, then creates the folder if needed: "My
     * Song_Mp3allInOne_1" with ".mp3" becomes "MySongMp3allInOne1.mp3" in the folder.
     * Character.isLetterOrDigit also keeps non-Latin letters, and a title with none, such as
     * "!!!", leaves just "Mp3allInOne1".
     */
    private static String buildOutputPath(String targetFolderPath, String outputTitle, String outputExt) {
        File outputDir = new File(targetFolderPath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        String audioTitle = "";
        for (int i = 0; i < outputTitle.length(); i++) {
            if (Character.isLetterOrDigit(outputTitle.charAt(i))) {
                audioTitle = audioTitle + outputTitle.charAt(i);
            }
        }
        return new File(outputDir, audioTitle.replaceAll(" ", "_") + outputExt).getAbsolutePath();
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent focus loss pauses; transient losses and regains leave the player as
            // it is.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mediaPlayer != null) {
                pausePlayback();
            }
        }
    };

    public void pausePlayback() {
        if (mediaPlayer != null) {
            // Setting isPaused is what makes the next play tap resume this player instead of
            // recreating it.
            isPaused = true;
            playPauseView.setImageResource(R.drawable.ic_play_player);
            mediaPlayer.pause();
        }
    }


    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before updating, so it ticks every second while playing; once the
            // player is paused or finished it removes itself, and a null player stops the chain
            // without a repost.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    progressSeekBar.postDelayed(progressUpdater, 1000);
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentTimeText.setText(formatTime(Long.valueOf(mediaPlayer.getCurrentPosition())));
                } else {
                    progressSeekBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };

    private void startPlayback() {
        // A new player is created on every call, and playback always restarts from position 0. The
        // previous player, finished or stopped, is released first.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = createMediaPlayer(MP_ALL_AudioOmitterActivity.this);
        // A partial wake lock keeps the CPU running during playback, which needs the WAKE_LOCK
        // permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Removing before posting keeps a single updater chain when startPlayback is called
        // repeatedly.
        progressSeekBar.removeCallbacks(progressUpdater);
        progressSeekBar.postDelayed(progressUpdater, 1000);
        progressSeekBar.setProgress(0);
        playPauseView.setImageResource(R.drawable.ic_paus_player);
        // Max is the duration in milliseconds, so progress values equal player positions.
        progressSeekBar.setMax(songModel.duration);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(this.songModel.filePath);
            // Prepared synchronously on the calling thread; if the source or prepare fails the
            // error is only logged and the player is left unprepared, so a later play tap finds it
            // not playing and starts over.
            mediaPlayer.prepare();
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }


    /**
     * Below KitKat a plain player is returned. Otherwise hidden android.media classes are looked
     * up by name and a SubtitleController is built with the context and null time provider and
     * listener. The Handler placed in it binds to the calling thread's Looper, so this must run on
     * a thread that has one, as startPlayback does on the main thread. Any exception, including
     * missing classes or methods, leaves the plain player to be returned.
     */
    private static MediaPlayer createMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return mediaPlayer;
        }
        // Attaches a SubtitleController with a Handler to the player through reflection
        try {
            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> Class_SubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> Class_SubtitleTrack_RenderingWidget = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> Class_SubtitleTrack_RenderingWidget_OnChangedListener = Class.forName("android.media.SubtitleController$Listener");
            Object subtitleController = Class_SubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, Class_SubtitleTrack_RenderingWidget_OnChangedListener}).newInstance(new Object[]{context, null, null});
            Field f = Class_SubtitleController.getDeclaredField("mHandler");
            f.setAccessible(true);
            try {
                f.set(subtitleController, new Handler());
            } catch (IllegalAccessException e) {
                return mediaPlayer;
            } finally {
                // Accessibility is restored in every case, even when the set fails.
                f.setAccessible(false);
            }
            // The controller is attached with a null anchor.
            mediaPlayer.getClass().getMethod("setSubtitleAnchor", new Class[]{Class_SubtitleController, Class_SubtitleTrack_RenderingWidget}).invoke(mediaPlayer, new Object[]{subtitleController, null});
        } catch (Exception e) {
        }
        return mediaPlayer;
    }

    /**
     * Splits milliseconds into fields and drops the remainder: 3725000 gives 5 seconds, 2 minutes
     * and 1 hour, so "01:02:05"; 65000 has no hours and gives "01:05". Hours wrap at 24.
     */
    public static String formatTime(Long milis) {
        int seconds = (int) (milis / 1000) % 60;
        int minutes = (int) ((milis / (1000 * 60)) % 60);
        int hours = (int) ((milis / (1000 * 60 * 60)) % 24);
        if (hours == 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else if (hours != 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // Stops the updater first so it cannot touch the player once it is released; the field is
        // nulled so later checks see no player.
        progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPaused = false;
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow takes the same teardown path as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Ad lifecycle is forwarded only when a banner was created.
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
        // However the screen goes, its player, updater and audio focus go with it.
        progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Focus is abandoned with the same listener that every request used.
        audioManager.abandonAudioFocus(audioFocusListener);
    }

}
