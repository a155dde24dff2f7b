/*
 * Time parsing and formatting helpers, plus a check for whether the device offers an equalizer
 * effect.
 */
package com.app.mp3allinone.audioeditor.utils;

import android.media.audiofx.AudioEffect;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

public final class AudioUtils {
    /**
     * parse the time stamp
     */
    public static long parseTime(String pattern, String time) {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd " + pattern);
        formater.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Anchoring the time to the epoch date in UTC turns the parse into an offset from
            // midnight: pattern "HH:mm:ss" with "00:01:30" gives 90000; a parse failure returns
            // -1.
            return formater.parse("1970-01-01 " + time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String formatDuration(final Long duration) {

        // The last field is hundredths, not milliseconds, and hours wrap at 24: 3723456 gives
        // "01:02:03:45"; a null duration throws on unboxing.
        final int millis = (int) ((duration % 1000) / 10);
        final int seconds = (int)(duration / 1000) % 60;
        final int minutes = (int)((duration / (60*1000)) % 60);
        final int hours = (int)((duration / (60*60*1000)) % 24);

        return String.format("%02d:%02d:%02d:%02d", hours, minutes, seconds, millis);
    }

    private static UUID equalizerType;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            equalizerType = AudioEffect.EFFECT_TYPE_EQUALIZER;
        } else {
            // Older platforms lack the constant, so the equalizer type UUID is given as a literal.
            equalizerType = UUID.fromString("0bed4300-ddd6-11db-8f34-0002a5d5c51b");
        }
    }

    public static boolean isEqualizerSupported() {
        for (AudioEffect.Descriptor effect: AudioEffect.queryEffects()) {
            if (equalizerType.equals(effect.type)) {
                return true;
            }
        }
        return false;
    }
}
