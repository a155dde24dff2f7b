/*
 * Shows a dialog where the user picks a sleep-timer length in minutes on a seek bar, then
 * schedules or cancels a wake-up alarm that sends a stop action to MusicService. The chosen length
 * and the alarm's elapsed-realtime deadline are stored in AppPrefs under "lastsleeptimer" and
 * "nextsleeptimer". SleepCountdown reads that deadline back, and while an alarm is pending its
 * ticks write the remaining time into the cancel label. The views are bound in onCreateView before
 * onViewCreated wires their listeners. onResume starts a countdown only when a matching
 * PendingIntent already exists.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mp3allinone.audioeditor.MusicService;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.utils.AppPrefs;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;

import java.util.Locale;

public final class SleepTimerDialog extends DialogFragment {

    /**
     * Takes no arguments; the fragment reads its starting state from AppPrefs once its view
     * exists.
     */
    public static SleepTimerDialog newInstance() {
        SleepTimerDialog dialog = new SleepTimerDialog();
        return dialog;
    }
    /**
     * Minutes currently selected. It starts from the last timer set and then changes only when the
     * user drags the seek bar.
     */
    private int minutes;

    private SeekBar seekBar;
    private TextView createText;
    private TextView cancelText;
    private TextView timeText;
    private TextView titleText;
    /**
     * Countdown that drives the cancel label; onResume replaces it and onDismiss cancels it.
     */
    private SleepCountdown timer;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A window feature must be requested before the dialog content is shown, so this sits in
        // onCreateView rather than onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sleep_timer_dialog, container, false);
        timeText = (TextView) view.findViewById(R.id.sleep_time_textview);
        seekBar = (SeekBar) view.findViewById(R.id.SleepTimerSeekbar);
        cancelText = (TextView) view.findViewById(R.id.CancelTextView);
        createText = (TextView) view.findViewById(R.id.CreateTextView);
        titleText = (TextView) view.findViewById(R.id.sleep_timer_textview);

        ViewUtil.applyFont(timeText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(titleText, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(cancelText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(createText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Widens the dialog window to the full screen width once it exists, while the height
            // follows the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppPrefs.getInstance(getActivity());
        // Defaults to 30 minutes when no timer has been saved, and the seek bar is set to the same
        // value.
        minutes = AppPrefs.prefs.getInt("lastsleeptimer", 30);
        seekBar.setProgress(minutes);

        // The countdown length is taken from the stored alarm time, and is taken again on each
        // resume.
        timer = new SleepCountdown();
        updateLabel();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress,
                                          final boolean fromUser) {
                // Skips programmatic changes such as the setProgress call above, so only user
                // drags update minutes and the label.
                if (fromUser) {
                    minutes = progress;
                    updateLabel();
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	if(getActivity() == null) return;
                // FLAG_NO_CREATE gives null when no stop alarm is pending; in that case the dialog
                // just closes with no toast.
                PendingIntent pintent = createPendingIntent(PendingIntent.FLAG_NO_CREATE);
                if(pintent != null) {
                    AlarmManager alarmmanager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    if(alarmmanager != null) {
                        alarmmanager.cancel(pintent);
                    }
                    // The PendingIntent is cancelled as well as the alarm, so later FLAG_NO_CREATE
                    // lookups return null and onResume no longer sees a pending timer.
                    pintent.cancel();
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sleep_timer_canceled),
                            Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
        createText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("StringFormatInvalid")
            public void onClick(final View v) {
            	if(getActivity() == null) return;
                final int time = minutes;
                // FLAG_CANCEL_CURRENT replaces any earlier stop intent, so a new timer supersedes
                // the old one.
                final PendingIntent intent = createPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT);
                // Deadline on the elapsed-realtime clock in milliseconds. For example, 30 minutes
                // adds 30 * 60 * 1000 = 1,800,000 to the current value.
                final long timeSeconds = SystemClock.elapsedRealtime() + time * 60 * 1000;
                AppPrefs.getInstance(getActivity());
                // Saves the deadline for SleepCountdown, and saves the length so the seek bar
                // opens at it next time.
                AppPrefs.prefs.edit().
                		putLong("nextsleeptimer", timeSeconds).putInt("lastsleeptimer", time).apply();
                final AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // ELAPSED_REALTIME_WAKEUP uses the same clock as the deadline computed above
                    // and wakes the device when it fires.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeSeconds, intent);
                }
                dismiss();
                // The minute count fills the placeholder in the sleep_timer_set string.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sleep_timer_set, time), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Stops the ticks so the countdown no longer writes to cancelText once the dialog is gone.
        timer.cancel();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A non-null lookup means a stop alarm is pending. The old countdown is cancelled and a
        // fresh one is built, so its length is worked out again from the stored deadline.
        PendingIntent pintent = createPendingIntent(PendingIntent.FLAG_NO_CREATE);
        if(pintent != null) {
            timer.cancel();
            timer = new SleepCountdown();
            timer.start();
        }
    }

    /**
     * Returns the stored alarm deadline in elapsedRealtime milliseconds, or -1 when none has been
     * saved.
     */
    private long readNextSleepTime() {
        AppPrefs.getInstance(getActivity());
        return AppPrefs.prefs.getLong("nextsleeptimer", -1);
    }

    /**
     * Counts down from now to the stored deadline in one-second ticks. The length is fixed when
     * the object is built, so a changed deadline needs a new instance.
     */
    final class SleepCountdown extends CountDownTimer {
        SleepCountdown() {
            super(readNextSleepTime()
                    - SystemClock.elapsedRealtime(), 1000);
        }

        @Override
        public void onTick(final long ticktime) {
            // The label becomes the cancel string followed by the remaining time; for example,
            // 299,000 ms left appends "(04:59)".
            cancelText.setText(String.format("%s (%s)",
                    getString(R.string.file_save_button_cancel),
                    formatTime(ticktime)));
        }

        @Override
        public void onFinish() {
            // Once the deadline passes there is nothing left to cancel, so the label is cleared
            // and hidden.
            cancelText.setText(null);
            cancelText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the selected minutes; for example, 45 becomes "45 Min".
     */
    private void updateLabel() {
        timeText.setText(String.format(Locale.getDefault(), "%d Min", minutes));
    }
    private PendingIntent createPendingIntent(final int flag) {
        // Every call uses request code 0 and an identical intent, so create, cancel and resume all
        // refer to the same PendingIntent.
        return PendingIntent.getService(getActivity(), 0, createStopIntent(), flag);
    }
    private Intent createStopIntent() {
        // PendingIntent matching compares the component and the action, so both must stay the same
        // across calls for the lookups to find the alarm.
        return new Intent(getActivity(), MusicService.class)
        		.setAction("jn.app.mp3allinone.stop");
    }
    /**
     * Splits milliseconds into hours, minutes and seconds, with hours wrapping at 24. For example,
     * 3,725,000 ms gives "01:02:05", and 65,000 ms has zero hours and gives "01:05".
     */
    public static String formatTime(final Long ticktime)
    {
        final int secs = (int) (ticktime / 1000) % 60;
        final int mins = (int) ((ticktime / (60 * 1000)) % 60);
        final int hours = (int) ((ticktime / (60 * 60 * 1000)) % 24);
        if(hours == 0)
        {
            return String.format("%02d:%02d", mins, secs);
        }
        else if (hours != 0)
        {
            return String.format("%02d:%02d:%02d", hours, mins, secs);
        }
        return "";
    }
}
