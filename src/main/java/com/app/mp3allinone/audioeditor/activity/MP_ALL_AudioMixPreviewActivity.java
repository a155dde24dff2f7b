/*
 * Previews a two-song audio mix before the mix is made. onCreate reads the song list from the
 * launching intent and plays the first two entries together through two MediaPlayers. Two seek
 * bars set each player's volume on a logarithmic curve. Tapping merge opens a save dialog with a
 * generated name; confirming with a non-empty name releases both players and hands the list, the
 * name and the chosen save-type position to MP_ALL_AudioMixingNowActivity. The back key, the
 * toolbar home button and cancel all go through onBackPressed, which tears the players down, and
 * onDestroy releases whatever is still held.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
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
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.view.CircleImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Screen state is split between the two preview players, which the seek bars, the save button,
 * onBackPressed and onDestroy all touch; each of them checks for null because any of the others
 * may already have released a player and cleared its field.
 */
public class MP_ALL_AudioMixPreviewActivity extends PlayerActivity {

    /*Global variable*/
    private Toolbar toolbar;

    /*Global variable*/
    private SeekBar firstVolumeBar, secondVolumeBar;

    /*Global variable*/
    private CircleImageView firstAlbumArt, secondAlbumArt;

    /*Global variable*/
    private LinearLayout mergeLayout, cancelLayout, yesLayout, noLayout;

    /*Global variable*/
    private TextView firstSongName, secondSongName, mixAudioText, cancelText, firstVolumeText, secondVolumeText, dialogTitleText, saveText, cancelDialogText;
    /**
     * Label inside the save dialog; it only ever shows the name-required message, set when the
     * trimmed file name is empty.
     */
    TextView errorText;

    /*Global variable*/
    private int maxVolume = 100;

    /*Global variable*/
    MediaPlayer firstPlayer, secondPlayer;

    /*Global variable*/
    Dialog saveDialog;

    /*Global variable*/
    EditText fileNameInput;

    /*Global variable*/
    Spinner typeSpinner;

    /*Global variable*/
    String fileName;

    /*Global variable*/
    private ImageView gifImageView;


    /*Global variable*/
    public static ArrayList<Song> mixerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixer_preview);

        /*This is use for get Runtime permission*/
        boolean hasPermission = (ContextCompat.checkSelfPermission(MP_ALL_AudioMixPreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        /*Close the screen when permission is not granted*/
        if (!hasPermission) {
            finish();
        }

        /*Permission dialog open when not granted permission; the closing screen sets up nothing more*/
        if(!hasPermission) {
            ActivityCompat.requestPermissions(MP_ALL_AudioMixPreviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return;
        }

        // Pauses the app's main playback so it does not play over the two previews.
        if(MusicPlayer.isPlaying()){
            MusicPlayer.pause();
        }

        mixerList = new ArrayList<>();
        // The list must hold at least two songs: indexes 0 and 1 are read below for titles, art
        // and file paths. Any further entries are not previewed but still travel on in the whole
        // list when saving.
        mixerList = getIntent().getParcelableArrayListExtra("MixerList");

        gifImageView = (ImageView) findViewById(R.id.GifImageView);
        /*Load the animated mixer image*/
        RequestManager requestManager = Glide.with(MP_ALL_AudioMixPreviewActivity.this);
        Integer gifResource = R.drawable.mixerplay;
        // The signature ties Glide's cached copy of the resource to the app version, and
        // GlideDrawableImageViewTarget plays the drawable as an animation rather than a still
        // frame.
        requestManager.from(Integer.class).signature(ApplicationVersionSignature.obtain(requestManager.context)).load(gifResource).into(new GlideDrawableImageViewTarget(gifImageView));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_mixer));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        /*Set view id in variable*/
        firstVolumeBar = (SeekBar) findViewById(R.id.FirstSongVolume);
        secondVolumeBar = (SeekBar) findViewById(R.id.SecondSongVolume);
        firstAlbumArt = (CircleImageView) findViewById(R.id.FirstSongAlubumArt);
        secondAlbumArt = (CircleImageView) findViewById(R.id.SecondSongAlubumArt);
        mergeLayout = (LinearLayout) findViewById(R.id.MergeAudioLayoutMixPreview);
        cancelLayout = (LinearLayout) findViewById(R.id.CancelAudiolayout);
        firstSongName = (TextView) findViewById(R.id.FirstSongNameTextView);
        secondSongName = (TextView) findViewById(R.id.SecondSongNameTextView);
        mixAudioText = (TextView) findViewById(R.id.MixAudioTextView);
        cancelText = (TextView) findViewById(R.id.cancelTextView);

        firstSongName.setText(mixerList.get(0).title);
        secondSongName.setText(mixerList.get(1).title);

        /*Display first song album art*/
        Glide.with(MP_ALL_AudioMixPreviewActivity.this).load(getAlbumArtUri(mixerList.get(0).id,mixerList.get(0).albumId)).centerCrop().crossFade().into(firstAlbumArt);

        /*Display second song album art*/
        Glide.with(MP_ALL_AudioMixPreviewActivity.this).load(getAlbumArtUri(mixerList.get(1).id,mixerList.get(1).albumId)).centerCrop().crossFade().into(secondAlbumArt);


        firstVolumeText = (TextView) findViewById(R.id.FirstVolumeTextView);
        secondVolumeText = (TextView) findViewById(R.id.SecondVolumeTextView);


        // Both players are set up the same way and each starts from its own prepared callback, so
        // the two songs begin whenever each finishes preparing, with nothing lining them up.
        String firstPath = mixerList.get(0).filePath;
        firstPlayer = createPlayer();
        // The partial wake lock keeps the CPU running while the preview plays with the screen off.
        firstPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        firstPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // If setting the source or preparing throws, the catch below drops the error; that
            // player never starts, and the screen carries on with only the other one.
            firstPlayer.setDataSource(firstPath);
            firstPlayer.setOnPreparedListener((MediaPlayer player) -> firstPlayer.start());
            firstPlayer.prepareAsync();
        } catch (Exception e) {
        }

        String secondPath = mixerList.get(1).filePath;
        secondPlayer = createPlayer();
        secondPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        secondPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            secondPlayer.setDataSource(secondPath);
            secondPlayer.setOnPreparedListener((MediaPlayer player) -> secondPlayer.start());
            secondPlayer.prepareAsync();

        } catch (Exception e) {
        }

        ViewUtil.applyFont(firstVolumeText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(secondVolumeText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(firstSongName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(secondSongName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(mixAudioText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(cancelText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");


        // The dialog is built once here and shown again on every merge tap, so its views and
        // listeners are wired only once.
        saveDialog = new Dialog(MP_ALL_AudioMixPreviewActivity.this, R.style.PlayerDialog);
        saveDialog.setContentView(R.layout.file_savedialog);
        fileNameInput = (EditText) saveDialog.findViewById(R.id.filename);
        dialogTitleText = (TextView) saveDialog.findViewById(R.id.appsaveDialogtitle);
        typeSpinner = (Spinner) saveDialog.findViewById(R.id.ringtone_type);
        errorText = (TextView) saveDialog.findViewById(R.id.mp3CutnameError);
        saveText = (TextView) saveDialog.findViewById(R.id.save);
        cancelDialogText = (TextView) saveDialog.findViewById(R.id.cancel);
        yesLayout = (LinearLayout) saveDialog.findViewById(R.id.linear_yes);
        noLayout = (LinearLayout) saveDialog.findViewById(R.id.linear_no);

        ViewUtil.applyFont(fileNameInput, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(errorText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(dialogTitleText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(saveText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(cancelDialogText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        ViewUtil.clearOnEdit(fileNameInput, errorText);

        // The spinner order is music, alarm, notification, ringtone, and the chosen position is
        // passed on.
        ArrayList<String> saveTypes = new ArrayList<>();
        saveTypes.add(getResources().getString(R.string.save_type_music));
        saveTypes.add(getResources().getString(R.string.save_type_alarm));
        saveTypes.add(getResources().getString(R.string.save_type_notification));
        saveTypes.add(getResources().getString(R.string.save_type_ringtone));


        // Both overrides run the base view creation and then apply the light font, so the closed
        // spinner and every drop-down row get the same typeface, recycled views included.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MP_ALL_AudioMixPreviewActivity.this, R.layout.spinner_default_view, saveTypes) {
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
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        typeSpinner.setAdapter(adapter);

        /*Save Button in dialog*/
        yesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String output_file_name = fileNameInput.getText().toString().trim();
                String v_type = typeSpinner.getSelectedItem().toString();
                // An empty name after trimming (including all spaces) keeps the dialog open with
                // an error and focus on the field. Nothing else is checked.
                if (output_file_name.length() == 0) {
                    errorText.setText(getResources().getString(R.string.name_required));
                    fileNameInput.requestFocus();
                } else {
                    fileName = output_file_name;
                    // Both previews are stopped and released before the mixing screen starts.
                    // Nulling the fields makes onDestroy and the volume listeners skip them
                    // afterwards.
                    if (firstPlayer != null) {
                        firstPlayer.stop();
                        firstPlayer.release();
                        firstPlayer = null;
                    }
                    if (secondPlayer != null) {
                        secondPlayer.stop();
                        secondPlayer.release();
                        secondPlayer = null;
                    }

                    saveDialog.dismiss();
                    Intent mixerNow = new Intent(MP_ALL_AudioMixPreviewActivity.this, MP_ALL_AudioMixingNowActivity.class);
                    // The same list and the trimmed name are handed on. "sav_as" carries the
                    // spinner's position, "0" to "3".
                    mixerNow.putParcelableArrayListExtra("MixerList", mixerList);
                    mixerNow.putExtra("FileName", output_file_name);
                    mixerNow.putExtra("sav_as", String.valueOf(typeSpinner.getSelectedItemPosition()));
                    startActivity(mixerNow);
                    // Finishing removes this screen from the back stack, so back from the mixing
                    // screen does not return to the preview.
                    finish();
                }

            }
        });

        /*No Button in dialog*/
        noLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });

        /*First seek bar display one audio volume change*/
        firstVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
                firstVolumeText.setText(getResources().getString(R.string.volume) + String.valueOf(progress) + " %");
                // Maps bar progress to a gain with a log curve, using maxVolume as the base:
                // progress 0 gives 1 - log(100)/log(100) = 0, progress 50 gives 1 -
                // log(50)/log(100) ≈ 0.15, progress 90 gives 1 - log(10)/log(100) = 0.5, and
                // progress 99 gives 1 - 0 = 1. Low settings stay quiet and most of the rise comes
                // near the top of the bar.
                final float volume = (float) (1 - (Math.log(maxVolume - progress) / Math.log(maxVolume)));
                // The bar may still move after the player has been released by save or back, so
                // the gain is only applied while the player exists.
                if (firstPlayer != null) {
                    firstPlayer.setVolume(volume, volume);
                }
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });

        /*Second seekbar display second audio volume change*/
        secondVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {

                secondVolumeText.setText(getResources().getString(R.string.volume) + String.valueOf(progress) + " %");
                // Same curve as the first bar, applied to the second player only, so the two
                // songs' levels are set independently.
                final float volume = (float) (1 - (Math.log(maxVolume - progress) / Math.log(maxVolume)));
                if (secondPlayer != null) {
                    secondPlayer.setVolume(volume, volume);
                }

            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });

        /*Click event on merge selected audio in one file*/
        mergeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap overwrites the field with a fresh generated name built from "mix",
                // replacing anything typed on an earlier opening.
                fileNameInput.setText(VersionUtils.generateFileName("mix"));
                saveDialog.show();
            }
        });

        /*Click event on this button to click cancel audio mixing*/
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel shares the back path, so the players are torn down the same way.
                onBackPressed();
            }
        });

        // The full-screen ad is only requested when NetworkUtil reports a connection.
        if (NetworkUtil.isOnline(MP_ALL_AudioMixPreviewActivity.this)) {
            MP_ALL_Application.loadFullScreenAd(MP_ALL_AudioMixPreviewActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        // The base call starts finishing the activity; the players are then stopped, reset and
        // released, and the fields are cleared so onDestroy finds nothing left to release.
        super.onBackPressed();
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any other way out (rotation, the system closing it) releases the previews and their
        // wake locks too.
        if (firstPlayer != null) {
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            secondPlayer.release();
            secondPlayer = null;
        }
    }

    /**
     * Builds the MediaStore URI that Glide loads for a song's cover.
     */
    private static Uri getAlbumArtUri(Long songId, Long albumId) {
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        if (albumId < 0) {
            String uri = "content://media/external/audio/media/" + songId + "/albumart";
            return Uri.parse(uri);
        } else {
            return ContentUris.withAppendedId(sArtworkUri, albumId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow takes the same teardown path as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a new MediaPlayer; on KitKat and later it first tries to attach a subtitle
     * controller to the player through reflection on platform classes that are not in the public
     * SDK.
     */
    private MediaPlayer createPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Below KitKat the reflection step is skipped and the plain player is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return mediaPlayer;
        }
        try {
            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSuMediaPlayer = Class.forName("android.media.SubtitleController");
            Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");
            // The controller is built with this activity as context and null for both the time
            // provider and the listener.
            Constructor constructor = cSuMediaPlayer.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});
            Object subtitleInstance = constructor.newInstance(MP_ALL_AudioMixPreviewActivity.this, null, null);
            // The controller's private mHandler field is set to a Handler bound to the calling
            // thread's looper; createPlayer runs from onCreate, so that is the main thread.
            Field f = cSuMediaPlayer.getDeclaredField("mHandler");
            f.setAccessible(true);
            try {
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
                // If the handler cannot be set, the player is returned without an anchor call.
                return mediaPlayer;
            } finally {
                // Access to the field is turned back off whether or not the set succeeded.
                f.setAccessible(false);
            }
            // Looks up setSubtitleAnchor on the player and invokes it with the new controller and
            // a null anchor.
            Method setsubtitleanchor = mediaPlayer.getClass().getMethod("setSubtitleAnchor", cSuMediaPlayer, iSubtitleControllerAnchor);
            setsubtitleanchor.invoke(mediaPlayer, subtitleInstance, null);
        } catch (Exception e) {
        }
        // Any reflection failure is dropped by the catch above, and the same player is returned,
        // with or without the controller attached.
        return mediaPlayer;
    }
}
