/*
 * Lists every song by one artist, whose id and name arrive as intent extras, with a banner ad when
 * a network is available. onCreate prepares the list and the ad, then loads right away or first
 * requests storage read permission on Marshmallow and later. permissionCallback continues loading
 * on a grant or finishes on a denial. loadArtist titles the toolbar and starts LoadArtistTask,
 * which builds the SongAdapter in the background and attaches it on the main thread. onPlay
 * refreshes the rows once that adapter exists.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.SongAdapter;
import com.app.mp3allinone.audioeditor.loader.ArtistSongs;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.DividerDecoration;
import com.google.android.gms.ads.AdView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class MP_ALL_ArtistDetailsActivity extends PlayerActivity {

    private Toolbar toolbar;
    private String artistName;
    private LinearLayout bannerAdLayout;
    private FastScrollRecyclerView recyclerView;
    private long artistId;
    private SongAdapter adapter;
    private AdView adView;


    /**
     * Handed to PermissionHelper, so the storage permission answer either loads the artist or
     * closes the screen.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            loadArtist();
        }

        @Override
        public void onPermissionDenied() {
            finish();
        }
    };

    /**
     * Needs the toolbar and the list already found by onCreate: it titles the action bar with the
     * "artist_name" extra and starts the task that fills recyclerView.
     */
    private void loadArtist() {
        artistId = getIntent().getExtras().getLong("artist_id");
        artistName = getIntent().getExtras().getString("artist_name");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(artistName);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // The mini player loader and the song task run together; rows appear only after
        // LoadArtistTask finishes.
        new MiniPlayerLoader().execute(new String[0]);
        new LoadArtistTask().execute("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artistdetails);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (FastScrollRecyclerView) findViewById(R.id.list);
        recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
        // Two divider decorations are stacked, one from the view package using Counter.value and
        // one from the utils package.
        recyclerView.addItemDecoration(new DividerDecoration(Counter.value));
        recyclerView.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(this));

        // The banner is added only when a network is reachable; otherwise adView stays null, and
        // the lifecycle methods skip it.
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAdFirstAdLayout);
        if (MP_ALL_Application.isNetworkAvailable(MP_ALL_ArtistDetailsActivity.this)) {
            adView = MP_ALL_Application.createBannerAd(MP_ALL_ArtistDetailsActivity.this);
            bannerAdLayout.addView(adView);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        // The nested checks give the same result as the album screen: load now if permission is
        // held or the version predates runtime permissions, otherwise request it first.
        if (VersionUtils.isMarshmallow()) {
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                loadArtist();
            } else {
                PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCallback);
            }
        } else {
            loadArtist();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Lets PermissionHelper dispatch the result to permissionCallback.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Rebinds every row when playback starts; it skips this while the task has not yet created the
     * adapter.
     */
    @Override
    public final void onPlay() {
        super.onPlay();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * doInBackground queries the artist's songs and builds the adapter off the main thread;
     * onPostExecute sets it on the list on the main thread.
     */
    final class LoadArtistTask extends AsyncTask {

        @Override
        protected final void onPreExecute() {
            //Nothing here
        }

        @Override
        protected final void onPostExecute(Object result) {
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            // The flags passed here are false, true, false, unlike the album screen.
            adapter = new SongAdapter(
                    MP_ALL_ArtistDetailsActivity.this,
                    ArtistSongs.artistSongs(MP_ALL_ArtistDetailsActivity.this, artistId),
                    false,
                    true,
                    false
            );
            return "Executed";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow uses onBackPressed, which only finishes this screen.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * When the banner exists, its resume, pause and destroy calls follow the activity lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
}
