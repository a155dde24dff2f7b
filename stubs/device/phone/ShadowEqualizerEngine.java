// Stands in for a phone's equalizer engine: Robolectric's Equalizer knows only its number of bands,
// so this answers what a phone's engine reports: the level range, the centre frequencies, presets,
// band levels and the settings made of them. As on a phone, the levels and preset belong to the audio
// session, so every Equalizer on one session reads the levels in effect.
package phone;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.util.HashMap;
import java.util.Map;

@Implements(Equalizer.class)
public class ShadowEqualizerEngine extends ShadowEqualizer {

    private static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESETS = {"Normal", "Flat", "Jazz", "Pop", "Rock"};
    private static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {0, 0, 0, 0, 0}, {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    private static final Map<Integer, Engine> SESSIONS = new HashMap<>();

    /** The engine of one audio session: its band levels and preset. */
    private static final class Engine {
        short[] levels = new short[CENTER_FREQS.length];
        /**
         * A new session starts on preset 1 with every band at 0, where a phone starts with
         * whatever its engine holds.
         */
        short preset = 1;
    }

    /** Forgets the sessions of an earlier test. */
    public static void reset() {
        SESSIONS.clear();
    }

    private Engine engine() {
        return SESSIONS.computeIfAbsent(getAudioSession(), session -> new Engine());
    }

    @Implementation
    protected short[] getBandLevelRange() {
        // A fixed range of -1500 to 1500 millibels, where Equalizer reports the range of the
        // device's engine.
        return new short[]{-1500, 1500};
    }

    @Implementation
    protected int getCenterFreq(short band) {
        // Five fixed centre frequencies in milliHertz, 60 Hz to 14 kHz, where Equalizer asks the
        // engine; the band is not checked here, so one outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        return CENTER_FREQS[band];
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        Engine engine = engine();
        engine.levels[band] = level;
        engine.preset = -1;
    }

    @Implementation
    protected short getBandLevel(short band) {
        return engine().levels[band];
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
        Engine engine = engine();
        engine.levels = PRESET_LEVELS[number].clone();
        engine.preset = number;
    }

    @Implementation
    protected short getCurrentPreset() {
        return engine().preset;
    }

    @Implementation
    protected Equalizer.Settings getProperties() {
        Engine engine = engine();
        Equalizer.Settings settings = new Equalizer.Settings();
        settings.curPreset = engine.preset;
        settings.numBands = (short) engine.levels.length;
        settings.bandLevels = engine.levels.clone();
        return settings;
    }

    @Implementation
    protected void setProperties(Equalizer.Settings settings) {
        if (settings.numBands != CENTER_FREQS.length || settings.bandLevels.length != CENTER_FREQS.length) {
            throw new IllegalArgumentException("settings invalid band count: " + settings.numBands);
        }
        Engine engine = engine();
        engine.levels = settings.bandLevels.clone();
        engine.preset = settings.curPreset;
    }
}
