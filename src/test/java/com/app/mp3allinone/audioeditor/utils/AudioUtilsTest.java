/*
 * One check of AudioUtils.formatDuration: 3723450 ms is 1 h 2 min 3 s and 450 ms, and the 450 ms
 * are written as 45 hundredths.
 */
package com.app.mp3allinone.audioeditor.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {
    /** The converter's "time done" reads like ffmpeg's clock: the last field is hundredths. */
    @Test
    public void formatDurationEndsInHundredths() {
        assertEquals("01:02:03:45", AudioUtils.formatDuration(3723450L));
    }
}
