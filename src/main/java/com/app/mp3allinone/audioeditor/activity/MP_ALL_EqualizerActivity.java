/*
 * Edits the audio effects on the music player's current audio session: a multi-band Equalizer, a
 * BassBoost and a PresetReverb. The effects are built only when the session id is nonzero.
 * onCreate restores the saved preset, bass strength, reverb preset and on/off state from default
 * SharedPreferences, then wires two dials and one slider per band to the effects. The toolbar
 * switch drives setEffectsEnabled, which enables or disables all three effects and dims the
 * controls. PresetAdapter fills the preset spinner with "Custom" plus the equalizer's presets.
 * BandSlider maps one SeekBar to one band's level in millibels. onBackPressed saves the current
 * state and releases the equalizer.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.view.AnalogController;

public class MP_ALL_EqualizerActivity extends PlayerActivity implements CompoundButton.OnCheckedChangeListener
{

    private TextView prefixView;
    private Spinner presetSpinner;
    private SwitchCompat enableSwitch;
    /**
     * Holds one slider per equalizer band. The array is created only when an audio session exists
     * and stays null otherwise.
     */
    private BandSlider[] bandSliders;
    private Equalizer equalizer;
    private AnalogController bassController;
    private AnalogController virtualizerController;
    PresetReverb reverb;
    BassBoost bassBoost;
    /**
     * These are the session ids the BassBoost and PresetReverb were created on. The BassBoost is
     * rebuilt when the player's session differs from bassSessionId.
     */
    int bassSessionId = 0;
    int reverbSessionId = 0;
    /**
     * These dial positions, 0 to 19, are derived from saved values. Zero is treated as "nothing to
     * show", and the dial is then set to 1.
     */
    private int bassProgress = 0;
    private int reverbProgress = 0;


    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_equalizer);

        prefixView = (TextView) this.findViewById(R.id.equalizerPresetPrefix);
        presetSpinner = (Spinner) this.findViewById(R.id.equalizerPresetSpinner);

        ViewUtil.applyFont(prefixView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        bassController = (AnalogController) this.findViewById(R.id.controllerBass);
        virtualizerController = (AnalogController) this.findViewById(R.id.controller3D);

        bassController.setLabel("Bass");
        bassController.trackPaint.setColor(Color.parseColor("#40ffffff"));
        bassController.indicatorPaint.setColor(getResources().getColor(R.color.playback_indicator));
        bassController.invalidate();

        virtualizerController.setLabel("3D");
        virtualizerController.trackPaint.setColor(Color.parseColor("#40ffffff"));
        virtualizerController.indicatorPaint.setColor(getResources().getColor(R.color.playback_indicator));
        virtualizerController.invalidate();

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.header_equalizer);
            enableSwitch = new SwitchCompat(this);
            enableSwitch.setOnCheckedChangeListener(this);
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Gravity.END);
            // Converts a 16 dp margin to pixels; for example, density 2.0 gives 32 px.
            int margin = (int) (16.0F * getResources().getDisplayMetrics().density);
            lp.setMargins(margin, 0, margin, 0);
            toolbar.addView(enableSwitch, lp);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            alphaAnimation.setInterpolator(this, android.R.anim.decelerate_interpolator);
            enableSwitch.startAnimation(alphaAnimation);
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        LinearLayout equalizerPanel = (LinearLayout) this.findViewById(R.id.equalizer_panel);

        // Session id 0 means there is no playback session to attach effects to. In that case no
        // effects, sliders or dial listeners are created, and only the fonts are applied.
        if (MusicPlayer.getAudioSessionId() != 0) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            this.equalizer = new Equalizer(0, MusicPlayer.getAudioSessionId());

            short numberOfBands = equalizer.getNumberOfBands();
            this.bandSliders = new BandSlider[numberOfBands];

            PresetAdapter presetAdapter = new PresetAdapter(this, equalizer, bandSliders);
            this.presetSpinner.setAdapter(presetAdapter);
            // The spinner position is the stored preset id plus one, because position 0 is
            // "Custom" with id -1. The default -1 selects Custom, and a saved preset 2 selects
            // position 3.
            this.presetSpinner.setSelection(pref.getInt("equalizerPresetId", -1) + 1);
            this.presetSpinner.setOnItemSelectedListener(presetAdapter);

            // Each inflate appends one slider row to the panel. getChildAt(i) treats child i as
            // band i's row, so the panel must have no children before these rows.
            for (short i = 0; i < numberOfBands; i++) {
                this.getLayoutInflater().inflate(R.layout.instance_eq_slider, equalizerPanel, true);
                bandSliders[i] = new BandSlider(equalizerPanel.getChildAt(i), equalizer, i, presetSpinner);
            }

            // previousIndex carries the reverb preset and currentIndex carries the bass strength,
            // as the code below uses them. A value of -1 means nothing was saved.
            previousIndex = (short) pref.getInt("Three_D_effect", -1);
            currentIndex = (short) pref.getInt("Bass_effect", -1);

            try {
                int audioSessionId = MusicPlayer.getAudioSessionId();
                // Any BassBoost bound to an older session is released before a new one is created
                // on the current session.
                if (bassBoost == null || audioSessionId != bassSessionId) {
                    if (audioSessionId != bassSessionId && bassBoost != null) {
                        bassBoost.release();
                        bassBoost = null;
                    }

                    try {
                        bassBoost = new BassBoost(0, audioSessionId);
                        bassSessionId = audioSessionId;

                    } catch (IllegalArgumentException e) {
                        Log.e("EQULIZER", "getBassBoost() BassBoost not found exception: " + e);

                    } catch (UnsupportedOperationException e) {
                        Log.e("EQULIZER", "getBassBoost() Effect library not loaded exception: " + e);
                    }
                }

                try {
                    // The settings are copied through the string form of the current properties,
                    // so only the strength is changed. If creation failed above, bassBoost is
                    // null; the NullPointerException escapes these catches and is caught by the
                    // outer one.
                    String getValues = bassBoost.getProperties().toString();
                    BassBoost.Settings settings = new BassBoost.Settings(getValues);
                    if (currentIndex == -1) {
                        // With no saved value, strength defaults to 52 on BassBoost's 0 to 1000
                        // scale.
                        settings.strength = 52;
                    } else {
                        settings.strength = currentIndex;
                    }

                    bassBoost.setProperties(settings);

                    boolean strengthSupported = bassBoost.getStrengthSupported();
                    if (strengthSupported) {
                        bassBoost.setStrength(settings.strength);
                    }

                } catch (IllegalArgumentException e) {
                    Log.e("setBassBoot()", "Bad parameter value" + e);

                } catch (UnsupportedOperationException e) {
                    Log.e("setBassBoot()", "get parameter() rejected" + e);

                } catch (IllegalStateException e) {
                    Log.e("setBassBoot()", "get parameter() called in wrong state" + e);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                int audioSeesionID = MusicPlayer.getAudioSessionId();
                try {
                    // Unlike the bass boost, the reverb is created fresh each time, without
                    // comparing session ids.
                    reverb = new PresetReverb(0, audioSeesionID);
                    reverbSessionId = audioSeesionID;
                    if (previousIndex == -1) {
                        reverb.setPreset(PresetReverb.PRESET_NONE);
                    } else {
                        reverb.setPreset(previousIndex);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("setPresentReverb()", "Bad parameter value" + e);

                } catch (UnsupportedOperationException e) {
                    Log.e("setPresentReverb()", "get parameter() rejected" + e);

                } catch (IllegalStateException e) {
                    Log.e("setPresentReverb()", "get parameter() called in wrong state" + e);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Applies the saved on/off state to the switch, the effects and the views; the default
            // is off.
            this.setEffectsEnabled(pref.getBoolean("prefUseEqualizer", false));

            // Map the stored bass strength onto the dial position
            if (currentIndex != -1 && bassBoost != null) {
                try {
                    // Scales a strength of 0 to 1000 down to a dial position of 0 to 19, using
                    // integer division. For example, 526 × 19 = 9994, and 9994 / 1000 = 9.
                    bassProgress = currentIndex * 19 / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Map the stored reverb preset onto the dial position
            if (previousIndex != -1 && reverb != null) {
                try {
                    // Reads the preset back from the effect and scales 0 to 6 up to 0 to 19; for
                    // example, preset 3 gives 57 / 6 = 9.
                    reverbProgress = reverb.getPreset() * 19 / 6;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bassProgress == 0) {
                bassController.setProgress(1);
            } else {
                bassController.setProgress(bassProgress);
            }
            if (reverbProgress == 0) {
                virtualizerController.setProgress(1);
            } else {
                virtualizerController.setProgress(reverbProgress);
            }
            bassController.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
                public void onProgressChanged(int newProgress) {
                    try {
                        // Scales the dial back to a strength, truncated by the short cast. Dial 19
                        // gives 1000, and dial 9 gives 473.68, stored as 473.
                        currentIndex = (short) ((float) newProgress * 52.63158F);
                        boolean strengthSupported = bassBoost.getStrengthSupported();
                        if (strengthSupported) {
                            bassBoost.setStrength(currentIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            virtualizerController.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
                public void onProgressChanged(int newProgress) {
                    try {
                        // Scales dial 0 to 19 down to preset 0 to 6 with integer division; for
                        // example, dial 10 gives 60 / 19 = 3, and dial 19 gives 6.
                        previousIndex = (short) (newProgress * 6 / 19);
                        reverb.setPreset(previousIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        ViewUtil.applyFont(this.findViewById(R.id.equalizerNotes), "HelveticaNeue Light.ttf");

    }

    public void onBackPressed() {
        super.onBackPressed();

        // State is saved only when an equalizer was built. The saved values are the equalizer
        // properties string, the switch state, the preset id (-1 for Custom), the bass strength
        // and the reverb preset. onCreate reads these back the next time.
        if (equalizer != null) {
            try {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("prefEqualizerSettings", this.equalizer.getProperties().toString());
                editor.putBoolean("prefUseEqualizer", this.enableSwitch.isChecked());
                editor.putInt("equalizerPresetId", (int) this.presetSpinner.getSelectedItemId());
                editor.putInt("Bass_effect", currentIndex);
                editor.putInt("Three_D_effect", previousIndex);
                editor.apply();
                this.equalizer.release();
            } catch (Exception e) {
                Log.e("Equalizer", "exception" + e);
            }
        }
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The music service keeps its own equalizer on the session.
        if (equalizer != null) {
            equalizer.release();
        }
    }

    private void setEffectsEnabled(boolean enabled)
    {
        // setChecked fires onCheckedChanged, which calls back in with the same value. This guard
        // then skips setChecked on the second pass, so the recursion ends.
        if (this.enableSwitch.isChecked() != enabled) {
            this.enableSwitch.setChecked(enabled);
        }

        if (this.equalizer != null) {
            this.equalizer.setEnabled(enabled);
        }

        if (this.prefixView != null) {
            this.prefixView.setEnabled(enabled);
        }

        if (this.presetSpinner != null) {
            this.presetSpinner.setEnabled(enabled);
        }

        if (reverb != null) {
            reverb.setEnabled(enabled);
        }
        if (enabled) {
            if (bassBoost != null) {
                bassBoost.setEnabled(true);
            }
        } else {
            if (bassBoost != null) {
                bassBoost.setEnabled(false);
            }
        }

        // Band sliders only exist when an audio session was available
        if (this.bandSliders != null) {
            BandSlider[] sliders = this.bandSliders;
            int count = this.bandSliders.length;

            for (int index = 0; index < count; ++index) {
                BandSlider bandSlider = sliders[index];
                if (enabled) {
                    bandSlider.slider.setAlpha(1.0F);
                    // mutate() gives this slider its own thumb drawable state, so hiding the thumb
                    // does not change thumbs that share the same drawable. When disabled, the
                    // thumb is fully transparent and the bar is dimmed to 0.75.
                    bandSlider.slider.getThumb().mutate().setAlpha(255);
                } else {
                    bandSlider.slider.setAlpha(0.75F);
                    bandSlider.slider.getThumb().mutate().setAlpha(0);
                }

                bandSlider.slider.setEnabled(enabled);
                bandSlider.bandLabel.setEnabled(enabled);
            }
        }

        // Both broadcasts carry the session id and package name. Disabling sends the OPEN action,
        // and enabling sends the CLOSE action.
        if (!enabled) {
            Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
            intent.putExtra("android.media.extra.AUDIO_SESSION", MusicPlayer.getAudioSessionId());
            intent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
            intent.putExtra("android.media.extra.AUDIO_SESSION", MusicPlayer.getAudioSessionId());
            intent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
            sendBroadcast(intent);
        }
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        this.setEffectsEnabled(enabled);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves as both the spinner's adapter and its selection listener. Position 0 is "Custom", and
     * position p stands for equalizer preset p - 1.
     */
    final class PresetAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        private Context context;
        private Equalizer equalizer;
        private BandSlider[] sliders;
        private String[] presetNames;

        PresetAdapter(Context context, Equalizer equalizer, BandSlider[] sliders) {
            this.context = context;
            this.equalizer = equalizer;
            this.sliders = sliders;
            // There is one slot per preset plus "Custom" at index 0; for example, 5 presets give 6
            // names.
            this.presetNames = new String[equalizer.getNumberOfPresets() + 1];
            this.presetNames[0] = "Custom";

            for (short preset = 0; preset < this.presetNames.length - 1; ++preset) {
                this.presetNames[preset + 1] = equalizer.getPresetName(preset);
            }

        }

        public final int getCount() {
            return this.presetNames.length;
        }

        public final Object getItem(int position) {
            return this.presetNames[position];
        }

        public final long getItemId(int position) {
            // The shift makes Custom -1 and every other position equal to its preset index, which
            // is the value onItemSelected applies and onBackPressed saves.
            return (long) (position - 1);
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(MP_ALL_EqualizerActivity.this);
            // Gravity 17 is Gravity.CENTER, and 16 in the drop-down view is
            // Gravity.CENTER_VERTICAL.
            textView.setGravity(17);
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(16.0F);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0);
            textView.setText(this.presetNames[position]);
            textView.setTextColor(Color.parseColor("#ffffff"));
            ViewUtil.applyFont(textView, "Helvetica Neue LT Com 35 Thin.ttf");
            return textView;
        }

        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(MP_ALL_EqualizerActivity.this);
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(16.0F);
            textView.setGravity(16);
            textView.setText(this.presetNames[position]);
            textView.setTextColor(Color.parseColor("#ffffff"));
            ViewUtil.applyFont(textView, "Helvetica Neue LT Com 35 Thin.ttf");
            textView.setBackgroundColor(MP_ALL_EqualizerActivity.this.getResources().getColor(R.color.colorPrimaryDark));
            return textView;
        }

        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Choosing Custom leaves the bands as they are. Choosing a preset applies it, then
            // moves each slider to the new band level offset by |minLevel|. That setProgress call
            // fires onProgressChanged, which writes the same level back to the equalizer.
            if (id != -1L) {
                this.equalizer.usePreset((short) ((int) id));

                for (int band = 0; band < this.sliders.length; ++band) {
                    BandSlider bandSlider = this.sliders[band];
                    short bandLevel = this.equalizer.getBandLevel((short) band);
                    bandSlider.slider.setProgress(bandLevel + Math.abs(bandSlider.minLevel));
                }
            }

        }

        public final void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Binds one inflated row to one equalizer band. Slider progress runs from 0 to |minLevel| +
     * maxLevel and maps onto levels from minLevel to maxLevel millibels.
     */
    public final class BandSlider implements SeekBar.OnSeekBarChangeListener {

        private Context context;
        private final short band;
        final short minLevel;
        private final short maxLevel;
        private final TextView minDbLabel;
        private final TextView maxDbLabel;
        final TextView bandLabel;
        private final Equalizer equalizer;
        private final Spinner spinner;
        final SeekBar slider;

        public BandSlider(View view, Equalizer equalizer, short band, Spinner spinner) {
            this.equalizer = equalizer;
            this.band = band;
            this.spinner = spinner;
            this.context = MP_ALL_EqualizerActivity.this;
            this.slider = (SeekBar) view.findViewById(R.id.eq_slider);
            this.bandLabel = (TextView) view.findViewById(R.id.eq_band_name);
            this.minDbLabel = (TextView) view.findViewById(R.id.minus_db);
            this.maxDbLabel = (TextView) view.findViewById(R.id.plus_db);
            ViewUtil.applyFont(this.bandLabel, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            ViewUtil.applyFont(this.minDbLabel, "HelveticaNeue Light.ttf");
            ViewUtil.applyFont(this.maxDbLabel, "HelveticaNeue Light.ttf");
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; for example, 60000
            // is shown as "60 Hz".
            this.bandLabel.setText(Integer.toString(equalizer.getCenterFreq(band) / 1000) + " Hz");
            short[] bandLevelRange = equalizer.getBandLevelRange();
            this.minLevel = bandLevelRange[0];
            this.maxLevel = bandLevelRange[1];
            // Millibels divided by 100 give decibels; for example, -1500 is shown as "-15 db".
            int minDb = this.minLevel / 100;
            int maxDb = this.maxLevel / 100;
            this.minDbLabel.setText(minDb + " db");
            this.maxDbLabel.setText(maxDb + " db");

            // For a range of -1500 to 1500, the slider max is 3000, and a band level of 0 sits at
            // progress 1500.
            this.slider.setMax(Math.abs(this.minLevel) + this.maxLevel);
            this.slider.setProgress(equalizer.getBandLevel(band) + Math.abs(bandLevelRange[0]));
            this.slider.setOnSeekBarChangeListener(this);

        }

        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Reverses the offset, so progress 0 sets -1500 mB in the example range. Both user
            // drags and programmatic setProgress calls write to the equalizer.
            this.equalizer.setBandLevel(this.band, (short) (progress - Math.abs(this.minLevel)));
        }

        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        public final void onStopTrackingTouch(SeekBar seekBar) {
            // After a manual drag the bands no longer match a preset, so the spinner returns to
            // Custom. onItemSelected ignores Custom, so the dragged levels stay.
            this.spinner.setSelection(0);
        }
    }
}
