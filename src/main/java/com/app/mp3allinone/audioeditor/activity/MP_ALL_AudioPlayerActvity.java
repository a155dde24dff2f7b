/*
 * Hosts the music library screen: a view pager of six tab fragments under a toolbar and an
 * optional banner ad, built only once storage read and write permissions are held. onCreate sets
 * up the views, then either calls setupContent directly or requests the permissions and lets
 * permissionCallback build the content or close the activity. setupContent records the launching
 * intent's action. onServiceConnected checks that action and, for a VIEW intent, resolves the
 * intent's data uri to a song through playFromUri and plays it as a one-item queue. The banner's
 * pause, resume and destroy follow the activity's own lifecycle.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.fragment.AlbumsFragment;
import com.app.mp3allinone.audioeditor.fragment.ArtistsFragment;
import com.app.mp3allinone.audioeditor.fragment.FoldersFragment;
import com.app.mp3allinone.audioeditor.fragment.PermittedSongsFragment;
import com.app.mp3allinone.audioeditor.fragment.PlaylistFragment;
import com.app.mp3allinone.audioeditor.fragment.SleepTimerDialog;
import com.app.mp3allinone.audioeditor.fragment.SongsFragment;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MP_ALL_AudioPlayerActvity extends PlayerActivity {

    private ViewPager viewPager;
    private AdView adView;
    private LinearLayout bannerLayout;
    private PagerTabStrip tabStrip;
    /**
     * Created in setupContent, so it stays null until the storage permissions allow the content to
     * load.
     */
    private TabsAdapter adapter;

    /**
     * Captured in setupContent. If setupContent has not run, it stays null and onServiceConnected
     * skips the VIEW playback.
     */
    private String action;
    private Toolbar toolbar;
    /**
     * Used by the onCreate permission request: granting builds the tabs, and denying closes this
     * activity without opening another screen.
     */
    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            setupContent();
        }

        @Override
        public void onPermissionDenied() {
            finish();
        }
    };


    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        MP_ALL_Application.showSecondaryAd();

        setContentView(R.layout.activity_music_player_actvity);
        viewPager = (ViewPager) findViewById(R.id.MusicViewPager);
        tabStrip = (PagerTabStrip) findViewById(R.id.strip);
        bannerLayout = (LinearLayout) findViewById(R.id.BannerLayoutPlayer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.mp3_player));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // The font is loaded by the exact asset file name; createFromAsset throws if that asset is
        // absent.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        // Only the TextView children present in the strip at this moment are restyled.
        int childCount = tabStrip.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = tabStrip.getChildAt(i);
            if (childAt instanceof TextView) {
                ((TextView) childAt).setTypeface(typeface);
            }
        }

        // The banner is created only when the network is available, so adView may stay null; the
        // lifecycle methods check for that.
        if (MP_ALL_Application.isNetworkAvailable(MP_ALL_AudioPlayerActvity.this)) {
            adView = MP_ALL_Application.createBannerAd(MP_ALL_AudioPlayerActvity.this);
            bannerLayout.addView(adView);
        }

        // Runtime permission requests exist only from Marshmallow on; earlier versions load the
        // content directly.
        if (VersionUtils.isMarshmallow()) {
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                setupContent();
            } else {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionHelper.requestPermissions(MP_ALL_AudioPlayerActvity.this, permissions,
                        permissionCallback);
            }
        } else {
            setupContent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and grant results are forwarded, so PermissionHelper can report
        // the outcome to the callback given with the request.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    private void setupContent() {
        action = getIntent().getAction();
        new MiniPlayerLoader().execute();

        // The tabs are attached only here, so the pager shows nothing until permissions allow
        // setupContent to run.
        this.adapter = new TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(this.adapter);
    }

    @Override
    public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        super.onServiceConnected(paramComponentName, paramIBinder);

        // The service can connect whatever the permission outcome in onCreate, so permissions are
        // checked again before the intent's uri is touched.
        if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Intent.ACTION_VIEW.equals(action)) {
                // A zero delay still posts the playback to the current thread's message queue, so
                // it runs after this callback returns rather than inside it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playFromUri(getIntent().getData());
                    }
                }, 0);
            }
        } else {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // This request uses its own callback: on denial it opens the home screen before
            // finishing, instead of only closing.
            PermissionHelper.requestPermissions(MP_ALL_AudioPlayerActvity.this, permissions,
                    new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            if (Intent.ACTION_VIEW.equals(action)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playFromUri(getIntent().getData());
                                    }
                                }, 0);
                            }
                        }

                        @Override
                        public void onPermissionDenied() {
                            startActivity(new Intent(MP_ALL_AudioPlayerActvity.this, MP_ALL_HomeActivity.class));
                            finish();
                        }
                    });
        }
    }

    /**
     * Tries two routes to a Song. For a media documents uri with document id "audio:42", the id
     * "42" is taken after the colon. For a "media" authority uri ending in "/42", the last segment
     * gives "42". Either id is looked up with SongLoader.getSongById. If neither route yields a
     * song, the uri is turned into a file path instead.
     */
    public final void playFromUri(Uri uri) {
        Song realSong = null;
        if (uri.getScheme() != null
                && uri.getAuthority() != null) {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                String id = null;
                if (uri.getAuthority().equals("com.android.providers.media.documents")) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    // Media document ids have the form type:id, and only the part after the colon
                    // is the row id.
                    id = split[1];
                } else if (uri.getAuthority().equals("media")) {
                    id = uri.getLastPathSegment();
                }
                if (id != null) {
                    realSong = SongLoader.getSongById(MP_ALL_AudioPlayerActvity.this, Long.parseLong(id));
                }
            }
        }
        // This fallback runs when the uri carried no usable media id or when the id matched no
        // song.
        if (realSong == null) {
            File file = null;
            if (uri.getAuthority() != null) {
                // External storage document paths hold a volume and a relative path around the
                // first colon. The split limit of 2 keeps later colons in the file name. For
                // example, "/document/primary:Music/a.mp3" yields "Music/a.mp3", which is resolved
                // against the external storage directory.
                if (uri.getAuthority().equals("com.android.externalstorage.documents")) {
                    file = new File(Environment.getExternalStorageDirectory(),
                            uri.getPath().split(":", 2)[1]);
                }
            }
            if (file == null) {
                // Second attempt: ask the content resolver for the uri's stored file path.
                String path = getFilePathFromUri(MP_ALL_AudioPlayerActvity.this, uri);
                if (path != null) {
                    file = new File(path);
                }
            }
            // Last resort: the raw uri path is treated as a filesystem path, which fits
            // file-scheme uris.
            if (file == null && uri.getPath() != null) {
                file = new File(uri.getPath());
            }
            if (file != null) {
                realSong = SongLoader.getSongFromPath(file.getAbsolutePath(), MP_ALL_AudioPlayerActvity.this);
            }
        }
        if (realSong != null) {
            // Plays a queue holding only this song, starting at index 0 with no sort order
            // applied.
            final long[] list = {realSong.id};
            MusicPlayer.playAll(list, 0, VersionUtils.SongSortOrder.NA);
        }
    }

    // Looks up the file path stored in the "_data" column for the given content uri.
    private static String getFilePathFromUri(Context ctx, Uri uri) {
        // Returns null when the query fails, when the cursor is null or empty, or when the column
        // is missing. Each failure is logged and swallowed.
        try {
            String filePath = null;
            // The images constant is used only for its column name, which the audio tables share.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Try-with-resources closes the cursor even when reading from it throws.
            try (Cursor cursor = ctx.getContentResolver().query(uri, filePathColumn, null, null, null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        filePath = cursor.getString(columnIndex);
                    }
                }
            }
            return filePath;
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_musicplayer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The nested checks map each item: home finishes the activity, search opens the search
        // screen, sleep timer shows its dialog, and any other item goes to the superclass.
        if (itemId != android.R.id.home) {
            if (itemId != R.id.search) {
                if (itemId != R.id.sleep_timer) {
                    return super.onOptionsItemSelected(item);
                }
                try {
                    new SleepTimerDialog();
                    // The dialog is shown through a new fragment transaction. Any exception is
                    // logged, and the item still counts as handled.
                    SleepTimerDialog.newInstance().show(getSupportFragmentManager().beginTransaction(), "dialog_sleeptimer_fragment");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                }
                return true;
            }
            startActivity(new Intent(this, MP_ALL_AudioSearchActivity.class));
            return true;
        }
        finish();
        return true;
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page has no fragment yet. Each title index
     * lines up with the getItem position of the same number.
     */
    public final class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * getPageTitle indexes titles directly, so this count must not exceed the six entries in
         * titles.
         */
        final int pageCount = 6;
        /**
         * The titles are resolved through the enclosing activity's resources when the adapter is
         * constructed.
         */
        private String[] titles = new String[]{
                MP_ALL_AudioPlayerActvity.this.getResources().getString(R.string.song),
                MP_ALL_AudioPlayerActvity.this.getResources().getString(R.string.artist),
                MP_ALL_AudioPlayerActvity.this.getResources().getString(R.string.album),
                MP_ALL_AudioPlayerActvity.this.getResources().getString(R.string.genres),
                MP_ALL_AudioPlayerActvity.this.getResources().getString(R.string.playlist),
                MP_ALL_AudioPlayerActvity.this.getResources().getString(R.string.folder),
        };

        @Override
        public Fragment getItem(int paramInt) {
            switch (paramInt) {
                // Returns null for any position outside 0 to 5; getCount keeps the pager within
                // that range.
                default:
                    return null;
                case 0:
                    return new SongsFragment();
                case 1:
                    return new ArtistsFragment();
                case 2:
                    return new AlbumsFragment();
                case 3:
                    return new PermittedSongsFragment();
                case 4:
                    return new PlaylistFragment();
                case 5:
                    return new FoldersFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int paramInt) {
            return this.titles[paramInt];
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView exists only if the network was available in onCreate, so every lifecycle hook
        // checks it for null.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

}
