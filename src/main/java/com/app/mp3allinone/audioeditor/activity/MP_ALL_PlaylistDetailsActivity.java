/*
 * Shows the songs of one playlist in a fast-scrolling vertical list, with a banner ad when the
 * network is up. onCreate sets up the list and, if read-storage permission is still needed, asks
 * for it; loadPlaylist then runs either straight away or from the permission callback.
 * loadPlaylist reads the id and name from the intent extras, titles the toolbar, and starts the
 * mini-player loader and LoadPlaylistTask. The task loads the songs off the UI thread, drops
 * repeated titles, and builds the adapter, which onPostExecute attaches to the list. onPlay
 * refreshes the adapter, and the lifecycle methods pass resume, pause and destroy on to the ad
 * view when it exists.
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
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.loader.PlaylistSongs;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.DividerDecoration;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.google.android.gms.ads.AdView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MP_ALL_PlaylistDetailsActivity extends PlayerActivity {

    private Toolbar toolbar;
    private FastScrollRecyclerView trackList;
    private LinearLayout adLayout;
    private AdView adView;
    private SongAdapter adapter;
    private long artistId;
    private String artistName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artistdetails);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        trackList = (FastScrollRecyclerView) findViewById(R.id.list);

        trackList.setPopupTextColor(getResources().getColor(R.color.listdivider));
        trackList.addItemDecoration(new com.app.mp3allinone.audioeditor.view.DividerDecoration(Counter.value));
        trackList.addItemDecoration(new DividerDecoration(this));

        adLayout = (LinearLayout) this.findViewById(R.id.BannerAdFirstAdLayout);
        // The ad is only created when a network is available, so adView can stay null, and every
        // lifecycle method below checks for that.
        if (MP_ALL_Application.isNetworkAvailable(this))
        {
            adView = MP_ALL_Application.createBannerAd(this);
            adLayout.addView(adView);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        trackList.setLayoutManager(layoutManager);

        trackList.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        trackList.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        // On Marshmallow and later without read-storage permission, loading waits for the
        // PermissionHelper callback: a grant calls loadPlaylist and a denial closes the screen.
        // Otherwise the playlist loads at once.
        if (VersionUtils.isMarshmallow() && !PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionListener);
        } else {
            loadPlaylist();
        }

    }

    private void loadPlaylist() {
        // These fields must be set before the tasks start, because LoadPlaylistTask reads them
        // from its background thread; the "artist_id" extra is the id passed to PlaylistSongs.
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
        new MiniPlayerLoader().execute();
        new LoadPlaylistTask().execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        // Hands the result to PermissionHelper, which invokes permissionListener; the request code
        // is not checked here.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Built as a field initializer, so it already exists when onCreate passes it to
     * requestPermissions.
     */
    final PermissionCallback permissionListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            loadPlaylist();
        }

        @Override
        public void onPermissionDenied() {
            finish();
        }
    };

    final class LoadPlaylistTask extends AsyncTask {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Duplicate titles are removed in place through the iterator, keeping the first copy.
            // For example, titles A, B, A, C become A, B, C. Matching is exact string equality, so
            // "Song" and "song" both stay.
            List<Song> songs = PlaylistSongs.loadPlaylistSongs(MP_ALL_PlaylistDetailsActivity.this,artistId);
            // drop songs whose title was already seen
            Set<String> songTitles = new HashSet<String>();
            Iterator<Song> songIterator = songs.iterator();
            while (songIterator.hasNext()){
                Song song = songIterator.next();
                if(!songTitles.add(song.title)){
                    songIterator.remove();
                }
            }
            // The cast holds only if PlaylistSongs returns an ArrayList; any other List type
            // throws ClassCastException here.
            adapter = new SongAdapter(MP_ALL_PlaylistDetailsActivity.this, (ArrayList<Song>) songs, true, false, false);
            adapter.artistId = artistId;
            adapter.artistName = artistName;

            // onPostExecute ignores this return value and reads the adapter field instead.
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread, so the adapter built in the background is attached safely
            // here.
            trackList.setAdapter(adapter);
        }
    }

    @Override
    public final void onPlay() {
        super.onPlay();
        // The adapter is null until LoadPlaylistTask finishes, so play events before then cause no
        // refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adView != null)
            adView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null)
            adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // The toolbar's up arrow closes this screen instead of moving up a parent chain.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
