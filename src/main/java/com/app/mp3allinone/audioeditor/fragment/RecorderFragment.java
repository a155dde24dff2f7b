package com.app.mp3allinone.audioeditor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.RecordingService;
import com.app.mp3allinone.audioeditor.activity.MP_ALL_AudioRecoderActivity;
import com.app.mp3allinone.audioeditor.listener.CompletionListener;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;

import java.io.File;

/**
 * The public activity field must be assigned before recording starts or onComplete runs. It is
 * used for resources and finish().
 */
@SuppressLint("ValidFragment")
public class RecorderFragment extends Fragment implements CompletionListener {

    //UI elements
    public MP_ALL_AudioRecoderActivity activity;
    private FloatingActionButton recordButton = null;
    private TextView statusText;
    private int dotCount = 0;
    /**
     * recordToggle is true when the next tap should start recording. recording is true while a
     * recording runs: setRecording sets it, and sets it back when audio focus is refused.
     */
    boolean recordToggle = true;

    //Recording controls
    private Chronometer timer = null;
    private long elapsed = 0;

    Boolean recording = false;
    private static final String TAG = "h";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_record, container, false);

        timer = (Chronometer) v.findViewById(R.id.chronometer);
        statusText = (TextView) v.findViewById(R.id.recording_status_text);
        recordButton = (FloatingActionButton) v.findViewById(R.id.btnRecord);
        ViewUtil.applyFont(statusText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(timer, "HelveticaNeue Light.ttf");

        // The record button gets no click listener unless all three permissions were granted when
        // the view was created.
        if (VersionUtils.isMarshmallow()) {
            if (
                    PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            PermissionHelper.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                ensureDirectory(MP_ALL_Application.recorderDirPath);
                setupRecordButton();
            }
        } else {
            ensureDirectory(MP_ALL_Application.recorderDirPath);
            setupRecordButton();
        }
        return v;
    }

    /**
     * mkdirs also creates missing parent folders; its result is ignored.
     */
    private static void ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private void setupRecordButton() {
        //Configure the record button to start recording when tapped and stop it on the next tap
        recordButton.setOnClickListener(new View.OnClickListener() {

            /*
            Called when user taps record. Starts or stops the recording service depending on the toggle,
            then flips the toggle for the next tap.
             */
            @Override
            public void onClick(View v) {
                // The toggle flips only when the call took effect; a refused focus starts nothing.
                if (setRecording(recordToggle))
                    recordToggle = !recordToggle;

            }
        });
    }

    boolean setRecording(boolean isRecording) {
        // A refused focus below sets it back, so it follows whether a recording actually began.
        recording = isRecording;
        if (isRecording) {
            AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested before any UI change or service start. If it is refused, the
            // method returns with the button and timer untouched.
            int result = am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                recording = false;
                return false;
            }
            Intent intent = new Intent(getActivity(), RecordingService.class);
            recordButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_aar_stop));
            // Resetting the base to now makes the chronometer count from zero.
            timer.setBase(SystemClock.elapsedRealtime());

            timer.start();
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // The chronometer ticks about once a second. dotCount cycles 0, 1, 2: at 2 it
                    // is set to -1 and the increment below brings it back to 0, so the text cycles
                    // ".", "..", "...".
                    if (dotCount == 0) {
                        if (statusText != null)
                            statusText.setText(activity.getResources().getString(R.string.record_in_progress) + ".");
                    } else if (dotCount == 1) {
                        if (statusText != null)
                            statusText.setText(activity.getResources().getString(R.string.record_in_progress) + "..");
                    } else if (dotCount == 2) {
                        if (statusText != null)
                            statusText.setText(activity.getResources().getString(R.string.record_in_progress) + "...");
                        dotCount = -1;
                    }
                    dotCount++;
                }
            });

            getActivity().startService(intent);
            // Keeps the screen on while recording; the stop branch clears this flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (statusText != null)
                statusText.setText(activity.getResources().getString(R.string.record_in_progress) + ".");

            // When dotCount starts at 0, this makes the first tick show two dots after the single
            // dot set above.
            dotCount++;

        } else {

            //Set button to record and stop timer
            recordButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_aar_recoder));
            timer.stop();
            // Resetting the base makes the stopped chronometer read zero.
            timer.setBase(SystemClock.elapsedRealtime());
            elapsed = 0;
            // The next recording's dots start from 0 again.
            dotCount = 0;
            if (statusText != null)
                statusText.setText(activity.getResources().getString(R.string.record_prompt));

            //Stop the recording service, let the screen turn off again and give back the audio focus
            if (getActivity() != null) {

                getActivity().stopService(new Intent(getActivity(), RecordingService.class));
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
            }
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Also a page the FragmentManager restores (getItem is not called then) gets the link.
        activity = (MP_ALL_AudioRecoderActivity) context;
        activity.backHandler = this;
    }

    @Override
    public void onDestroy() {
        // Stops the recording service and gives back the audio focus when the fragment is
        // destroyed, whether or not a recording is active.
        super.onDestroy();
        //Make sure the recording service does not outlive the fragment
        getActivity().stopService(new Intent(getActivity(), RecordingService.class));
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
    }

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusState) {

            //Invoked when the audio focus of the system is updated.
            switch (focusState) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus for short time: stop an active recording
                    if (!recordToggle) {
                        setRecording(recordToggle);
                        recordToggle = !recordToggle;
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }
    };

    @Override
    public void onComplete() {
        // While recording, the user is asked whether to cancel. Otherwise the activity finishes at
        // once.
        if (recording) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();
            builder.setTitle(getString(R.string.cancel_record));
            builder.setMessage(getString(R.string.cancel_record_msg))
                    .setPositiveButton(getString(R.string.yes), new DeleteRecordingListener(RecorderFragment.this, dialog))
                    .setNegativeButton(getString(R.string.no), new DismissListener(RecorderFragment.this, dialog)).show();
        } else {
            activity.finish();
        }
    }


}
