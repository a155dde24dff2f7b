// Stands in for a phone's bass-boost engine: Robolectric's BassBoost has none (strength unsupported,
// getProperties fails), so this supports strength, 0 to 1000, and keeps it, and the settings made of it,
// per audio session, so every BassBoost on one session reads the strength in effect.
package phone;

import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.util.HashMap;
import java.util.Map;

@Implements(BassBoost.class)
public class ShadowBassBoostEngine extends ShadowAudioEffect {

    private static final Map<Integer, Short> STRENGTHS = new HashMap<>();

    /** Forgets the sessions of an earlier test. */
    public static void reset() {
        STRENGTHS.clear();
    }

    @Implementation
    protected boolean getStrengthSupported() {
        // Always true here, where BassBoost reports whether the device's engine can set strength.
        return true;
    }

    @Implementation
    protected void setStrength(short strength) {
        if (strength < 0 || strength > 1000) {
            throw new IllegalArgumentException("bad strength: " + strength);
        }
        STRENGTHS.put(getAudioSession(), strength);
    }

    @Implementation
    protected short getRoundedStrength() {
        // Gives back exactly the strength last set on the session, or 0 if none was set; a phone's
        // engine may round it to the nearest strength it supports.
        return STRENGTHS.getOrDefault(getAudioSession(), (short) 0);
    }

    @Implementation
    protected BassBoost.Settings getProperties() {
        BassBoost.Settings settings = new BassBoost.Settings();
        settings.strength = getRoundedStrength();
        return settings;
    }

    @Implementation
    protected void setProperties(BassBoost.Settings settings) {
        setStrength(settings.strength);
    }
}
