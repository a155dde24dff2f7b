/*
 * Shows the songs of one genre in a fast-scrolling list, with a banner ad when a network is
 * available. onCreate builds the list and the ad. It then calls loadSongs directly, or, where
 * runtime permissions apply and storage read access is missing, requests it and lets
 * permissionCallback either load or close the screen. loadSongs reads the id and title from the
 * intent extras, sets up the toolbar and starts two background tasks. SongLoadTask builds the
 * SongAdapter off the main thread and attaches it in onPostExecute. When the ad view exists, it
 * follows the activity's resume, pause and destroy calls.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.SongAdapter;
import com.app.mp3allinone.audioeditor.loader.GenreSongs;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.DividerDecoration;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.google.android.gms.ads.AdView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class MP_ALL_GenreDetailActivity extends PlayerActivity {

    /**
     * Read from the "artist_id" extra in loadSongs and passed to GenreSongs.genreSongs to pick
     * which songs are listed.
     */
    private int artistId;
    private String artistName;
    /**
     * Null until SongLoadTask finishes its background step, which is why onPlay checks it before
     * use.
     */
    private SongAdapter adapter;
    private Toolbar toolbar;
    private FastScrollRecyclerView recyclerView;
    /**
     * Stays null when no network was found in onCreate, so each lifecycle method null-checks it.
     */
    private AdView adView;
    private LinearLayout bannerAdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artistdetails);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (FastScrollRecyclerView) findViewById(R.id.list);
        recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
        // Two item decorations are added; RecyclerView draws them in the order they are added.
        recyclerView.addItemDecoration(new com.app.mp3allinone.audioeditor.view.DividerDecoration(Counter.value));

        recyclerView.addItemDecoration(new DividerDecoration(this));

        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAdFirstAdLayout);

        if (MP_ALL_Application.isNetworkAvailable(this)) {
            adView = MP_ALL_Application.createBannerAd(this);
            bannerAdLayout.addView(adView);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 1 is LinearLayoutManager.VERTICAL, giving a top-to-bottom list.
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        // Ask for storage access first where runtime permissions apply; loading continues in the callback
        if (VersionUtils.isMarshmallow()
                && !PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionHelper.requestPermissions(MP_ALL_GenreDetailActivity.this, new String[]{Manifest
                    .permission.READ_EXTERNAL_STORAGE}, permissionCallback);
            return;
        }
        loadSongs();
    }

    private void loadSongs() {
        // The launching intent must carry extras; a null from getExtras() would throw here before
        // any loading starts.
        artistId = getIntent().getExtras().getInt("artist_id");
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
        new MiniPlayerLoader().execute();
        new SongLoadTask().execute("");
    }

    class SongLoadTask extends AsyncTask {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // Built on the background thread so the song lookup runs off the main thread; the list
            // only sees the adapter once onPostExecute attaches it.
            adapter = new SongAdapter(
                    MP_ALL_GenreDetailActivity.this,
                    GenreSongs.genreSongs(MP_ALL_GenreDetailActivity.this, artistId),
                    false, false, false);
            return "Executed";

        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, where the RecyclerView may be changed.
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Hands the outcome to PermissionHelper, which was given permissionCallback when the
        // request was made in onCreate.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * A field initializer, so it already exists when onCreate passes it to requestPermissions. A
     * denial closes the screen because the list cannot be filled without storage access.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            loadSongs();
        }

        @Override
        public void onPermissionDenied() {
            finish();
        }
    };

    @Override
    public final void onPlay() {
        super.onPlay();
        if (adapter != null) {
            // Redraws every row so the list reflects the new playback state; skipped while songs
            // are still loading.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up closes this screen and returns to whatever started it.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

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
