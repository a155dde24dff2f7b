// Stands in for what a phone supplies around the app: its media store and scanner, external storage,
// the permissions and "modify system settings" a user grants, a media player that plays any file it can
// read as audio, and the system handing a started activity its Intent through a Parcel.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public final class Device {
    private Device() {
    }

    /**
     * Call in @Before, once the Application exists: a fresh media store, the storage root the app's paths
     * use (emptied of the files earlier tests left; folders stay), permissions and settings granted, no
     * service running, the audio effects' engines new.
     */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File root = new File(MP_ALL_Application.storageRootPath);
        root.mkdirs();
        deleteFiles(root);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
        StartedServices.reset();
        ShadowEqualizerEngine.reset();
        ShadowBassBoostEngine.reset();
    }

    /** What the phone's player reads of a file: its length, or nothing (an error) where ffprobe finds no audio. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        JSONObject probe = ShadowMediaScannerConnection.probe(new File(ReflectionHelpers.<String>getField(source, "dataSource")));
        JSONArray streams = probe.optJSONArray("streams");
        for (int i = 0; streams != null && i < streams.length(); i++) {
            if ("audio".equals(streams.optJSONObject(i).optString("codec_type"))) {
                // The 0 is Robolectric's preparation delay, so prepare() returns at once, with the
                // length ffprobe found as the duration.
                return new ShadowMediaPlayer.MediaInfo(ShadowMediaScannerConnection.durationMs(probe), 0);
            }
        }
        return null;
    }

    /** Scans the audio and video files under the folder into the media store and waits for the scan. */
    public static void index(File folder) {
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{folder.getPath()}, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and sets up the activity `from` last started, with its Intent passed through a Parcel; else null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.resolveActivity(from.getPackageManager()).getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deleteFiles(File folder) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                deleteFiles(file);
            } else {
                file.delete();
            }
        }
    }
}
