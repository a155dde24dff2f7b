/*
 * Hosts music playback for its subclasses: it binds to the playback service, stores the service
 * interface in the shared MusicPlayer.service, and relays playback broadcasts to the registered
 * PlayerControls listeners. The broadcast receiver is registered only between onStart and onStop,
 * while the service binding lasts from onCreate to onDestroy. Before any layout work, onCreate
 * also applies the saved language and computes static screen scale factors. Events reach listeners
 * through onPlay, onPause2 and onStop2, which are called from the receiver, from onResume and when
 * the service connects.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.WindowManager;

import com.app.mp3allinone.audioeditor.IMusicService;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.fragment.MiniPlayerFragment;
import com.app.mp3allinone.audioeditor.listener.PlayerControls;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class PlayerActivity extends AppCompatActivity implements ServiceConnection, PlayerControls {

    /*
     * Screen size in pixels; widthScale is the width relative to 1080 and scale the smaller
     * of the width and height ratios to a 1080x1920 base.
     */
    public static int screenWidth,screenHeight;
    public static float scale, widthScale;
    public static short currentIndex = -1;
    public static short previousIndex = -1;
    /**
     * Token from bindToService; onDestroy unbinds with it and then nulls it so the unbind happens
     * only once.
     */
    private MusicPlayer.ServiceToken serviceToken;
    private PlaybackReceiver playbackReceiver;
    String languageCode;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /* List of PlayerControls interface implementations */
    private final ArrayList<PlayerControls> listeners = new ArrayList<>();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is created here but only registered in onStart.
        super.onCreate(savedInstanceState);

        // Bind to playback service
        serviceToken = MusicPlayer.bindToService(this, this);

        // Create playback receiver
        playbackReceiver = new PlaybackReceiver(this);

        // Set hardware keys to control just the playback volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        // Defaults to "0" when no language has been saved.
        languageCode = prefs.getString("change_language","0");

        // Each ViewUtil pattern is tried as a regular expression against the stored value, in
        // order; the first match picks the locale, and a value that matches none falls back to
        // English.
        if (languageCode.matches(ViewUtil.index0))
            setLocale("en");
        else if (languageCode.matches(ViewUtil.index1))
            setLocale("ar");
        else if (languageCode.matches(ViewUtil.index2))
            setLocale("de");
        else if (languageCode.matches(ViewUtil.index3))
            setLocale("es");
        else if (languageCode.matches(ViewUtil.index4))
            setLocale("fr");
        else if (languageCode.matches(ViewUtil.index5))
            setLocale("in");
        else if (languageCode.matches(ViewUtil.index6))
            setLocale("it");
        else if (languageCode.matches(ViewUtil.index7))
            setLocale("ja");
        else if (languageCode.matches(ViewUtil.index8))
            setLocale("ko");
        else if (languageCode.matches(ViewUtil.index9))
            setLocale("ru");
        else if (languageCode.matches(ViewUtil.index10))
            setLocale("tr");
        else
            setLocale("en");

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // For example, a 1080x2340 screen gives 2340/1920 = 1.21875 and 1080/1080 = 1.0, so scale
        // becomes 1.0, the ratio of the tighter side.
        scale = screenHeight / 1920f;
        widthScale = screenWidth / 1080f;
        scale = Math.min(scale, widthScale);
    }

    /**
     * Changes both the process-wide default locale, which affects later formatting such as
     * String.format and date formats, and the resource configuration that this activity loads
     * strings from. The new Configuration carries only the locale.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Music playback status filters
        final IntentFilter filter = new IntentFilter();
        // The receiver registers trackerror with the other actions, but onReceive only handles
        // metachanged, refresh, playstatechanged and playlistchanged.
        filter.addAction("jn.app.mp3allinone.playstatechanged");
        filter.addAction("jn.app.mp3allinone.metachanged");
        filter.addAction("jn.app.mp3allinone.refresh");
        filter.addAction("jn.app.mp3allinone.playlistchanged");
        filter.addAction("jn.app.mp3allinone.trackerror");
        registerReceiver(playbackReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart, so broadcasts are only received while the activity is visible.
        unregisterReceiver(playbackReceiver);
    }

    @Override
    public void onResume() {
        // Pushes the current state to listeners whenever the activity comes back, since broadcasts
        // sent while it was stopped were not received.
        super.onResume();
        // Notify the listeners
        onPlay();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Keep the service interface and notify the listeners
        MusicPlayer.service = IMusicService.Stub.asInterface(service);
        // Listeners are notified again once the service becomes available, because an onPlay from
        // onResume may have run before the binding completed.
        onPlay();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Callers reading MusicPlayer.service must expect null after the connection is lost.
        MusicPlayer.service = null;
    }

    /**
     * Called when the activity is finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceToken != null) {
            MusicPlayer.unbindFromService(serviceToken);
            serviceToken = null;
        }

        // Unregister the receiver
        try {
            // onStop has normally unregistered the receiver already, so this second call usually
            // throws IllegalArgumentException, which the catch absorbs.
            unregisterReceiver(playbackReceiver);
        } catch (Throwable e) {
            // Not registered
        }

        // Remove any music status listeners
        listeners.clear();
    }

    /**
     * Receiver for playback UI events
     */
    static final class PlaybackReceiver extends BroadcastReceiver {

        /**
         * Held weakly so a pending broadcast does not keep a destroyed activity alive; once it is
         * collected, broadcasts are ignored.
         */
        private final WeakReference<PlayerActivity> activityRef;

        public PlaybackReceiver(final PlayerActivity activity) {
            activityRef = new WeakReference<PlayerActivity>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final PlayerActivity activity = activityRef.get();
            if (activity != null) {
                // metachanged and playstatechanged both map to onPlay, refresh maps to onPause2,
                // and playlistchanged maps to onStop2.
                if (action.equals("jn.app.mp3allinone.metachanged")) {
                    // Song meta data changed
                    activity.onPlay();
                } else if (action.equals("jn.app.mp3allinone.refresh")) {
                    // Refresh
                    activity.onPause2();
                } else if (action.equals("jn.app.mp3allinone.playstatechanged")) {
                    // Play and pause changes
                    activity.onPlay();
                } else if (action.equals("jn.app.mp3allinone.playlistchanged")) {
                    // Playlist changed
                    activity.onStop2();
                }
            }
        }
    }

    /*
     * Forwards playback events to the registered listeners
     */
    @Override
    public void onPlay() {
        // addListener accepts null, so null entries are skipped here. Listeners added twice are
        // called twice, and a listener that calls addListener during this loop makes the iteration
        // throw ConcurrentModificationException.
        for (final PlayerControls listener : listeners) {
            if (listener != null) {
                listener.onPlay();
            }
        }
    }

    @Override
    public final void onPause2() {
        for (final PlayerControls listener : listeners) {
            if (listener != null) {
                listener.onPause2();
            }
        }
    }

    @Override
    public final void onStop2() {
        for (final PlayerControls listener : listeners) {
            if (listener != null) {
                listener.onStop2();
            }
        }
    }

    /**
     * Registers a listener for playback status changes
     */
    public final void addListener(final PlayerControls status) {
        // Adding the activity itself would make each dispatch call back into its own loop and
        // recurse without end, so subclasses override the callbacks instead.
        if (status == this) {
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        }

        listeners.add(status);
    }

    /**
     * An inner class, so it holds the enclosing activity and uses its fragment manager.
     */
    public final class MiniPlayerLoader extends AsyncTask<Object, Object, Object> {

        @Override
        protected final void onPreExecute() {

        }

        // Shows the mini player in its holder
        @Override
        protected final Object doInBackground(Object... params) {
            // The return value is not used.
            return "Executed";
        }

        /**
         * Runs on the main thread after doInBackground and replaces whatever fragment occupies
         * miniplayer_holder with a new MiniPlayerFragment.
         */
        @Override
        protected final void onPostExecute(Object result) {
            // commitAllowingStateLoss does not throw when the activity's state has already been
            // saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.miniplayer_holder, new MiniPlayerFragment()).commitAllowingStateLoss();
        }
    }
}
