/*
 * Checks language selection and the permission gates on the more-tools screen. Choosing German
 * stores "2" under "change_language" and restarts the language screen. Going back then opens a
 * home screen with German labels, and the settings screen shows the stored code as a language
 * name. The permission tests deny one permission and check that a tile click asks for it under its
 * own request code instead of opening the tool. The @After restores the US locale, since a
 * language change can alter the JVM's default Locale for later tests.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void english() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void germanIsSavedAppliedAndShownOnTheNewHomeScreen() {
        MP_ALL_LangaugeSettingActivity language = Robolectric.buildActivity(MP_ALL_LangaugeSettingActivity.class).setup().get();
        language.findViewById(R.id.german).performClick();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("change_language", ""));
        // Saving the choice restarts the language screen itself, and back from the new instance
        // then opens home.
        MP_ALL_LangaugeSettingActivity restarted = Device.next(language);
        restarted.onBackPressed();
        MP_ALL_HomeActivity home = Device.next(restarted);
        // Idling lets the home screen apply the stored language before its label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MP3-Schneider", text(home, R.id.AudioCutterTextView));

        MP_ALL_AppSettingActivity settings = Robolectric.buildActivity(MP_ALL_AppSettingActivity.class).setup().get();
        assertEquals("Deutsch", text(settings, R.id.current_language));
    }

    @Test
    public void settingsNameTheSavedLanguage() {
        // "9" is written directly, without the language screen, so settings must map the stored
        // code to R.string.russian on its own.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("change_language", "9").commit();
        MP_ALL_AppSettingActivity settings = Robolectric.buildActivity(MP_ALL_AppSettingActivity.class).setup().get();
        assertEquals(app.getString(R.string.russian), text(settings, R.id.current_language));
    }

    @Test
    public void aToolMissingOneOfItsPermissionsAsksForIt() {
        // Only write storage is denied, so the player tile is blocked by that one permission while
        // the rest stay granted.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MP_ALL_MoreToolsActivity tools = Robolectric.buildActivity(MP_ALL_MoreToolsActivity.class).setup().get();
        tools.findViewById(R.id.MusicPlayerImageView).performClick();
        // The player tile uses request code 1100, and the system permission screen is the only
        // activity started.
        assertEquals(1100, shadowOf(tools).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(tools).getNextStartedActivity().getAction());
        // Nothing else is queued after the permission request, so the player itself never opens.
        assertNull(shadowOf(tools).getNextStartedActivity());
    }

    @Test
    public void theRecorderAsksForTheMicrophoneAndStaysClosedWhenItIsRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MP_ALL_MoreToolsActivity tools = Robolectric.buildActivity(MP_ALL_MoreToolsActivity.class).setup().get();
        tools.findViewById(R.id.AudioRecorderImageView).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(tools).getLastRequestedPermission();
        assertEquals(1105, asked.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(tools).getNextStartedActivity().getAction());
        // The result grants the first two requested permissions and denies the third, and after
        // that no activity may start.
        tools.onRequestPermissionsResult(1105, asked.requestedPermissions, new int[]{0, 0, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(tools).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
