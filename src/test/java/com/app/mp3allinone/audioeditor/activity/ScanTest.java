/*
 * Starts the audio scan screen and polls in rounds of a 50 ms real sleep plus a main-looper idle,
 * at most 40 rounds, about 2 seconds. The sleeps give background threads time to progress between
 * idles. The progress text must appear, then Back must ask for confirmation rather than finish,
 * and confirming must finish the screen within a second 2-second poll.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void theScanCountsUpAndBackAsksBeforeCancelling() throws Exception {
        Device.setUp();
        MP_ALL_AudioScanActivity scan = Robolectric.buildActivity(MP_ALL_AudioScanActivity.class).setup().get();
        for (int i = 0; i < 40 && ((TextView) scan.findViewById(R.id.ProgressCountTextView)).length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "\d\d?%" accepts "0%" through "99%" but not "100%", so the scan must still be running
        // when the text is read.
        assertTrue(((TextView) scan.findViewById(R.id.ProgressCountTextView)).getText().toString().matches("\\d\\d?%"));

        scan.onBackPressed();
        // Back alone must only open the dialog.
        assertFalse(scan.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        for (int i = 0; i < 40 && !scan.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(scan.isFinishing());
    }
}
