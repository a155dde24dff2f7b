// Stands in for a phone's equalizer engine: Robolectric's Equalizer knows only its number of bands,
// so this answers what a phone's engine reports: the level range, the centre frequencies, presets,
// band levels and the settings made of them.
package phone;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class ShadowEqualizerEngine extends ShadowEqualizer {

    private static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESETS = {"Normal", "Flat", "Jazz", "Pop", "Rock"};
    private static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {0, 0, 0, 0, 0}, {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    private short[] levels = new short[CENTER_FREQS.length];
    private short preset = 1;

    @Implementation
    protected short[] getBandLevelRange() {
        return new short[]{-1500, 1500};
    }

    @Implementation
    protected int getCenterFreq(short band) {
        return CENTER_FREQS[band];
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        levels[band] = level;
        preset = -1;
    }

    @Implementation
    protected short getBandLevel(short band) {
        return levels[band];
    }

    @Implementation
    protected short getNumberOfPresets() {
        return (short) PRESETS.length;
    }

    @Implementation
    protected String getPresetName(short number) {
        return PRESETS[number];
    }

    @Implementation
    protected void usePreset(short number) {
        levels = PRESET_LEVELS[number].clone();
        preset = number;
    }

    @Implementation
    protected short getCurrentPreset() {
        return preset;
    }

    @Implementation
    protected Equalizer.Settings getProperties() {
        Equalizer.Settings settings = new Equalizer.Settings();
        settings.curPreset = preset;
        settings.numBands = (short) levels.length;
        settings.bandLevels = levels.clone();
        return settings;
    }

    @Implementation
    protected void setProperties(Equalizer.Settings settings) {
        if (settings.numBands != levels.length || settings.bandLevels.length != levels.length) {
            throw new IllegalArgumentException("settings invalid band count: " + settings.numBands);
        }
        levels = settings.bandLevels.clone();
        preset = settings.curPreset;
    }
}
