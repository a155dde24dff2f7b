/*
 * Shows every song of one album, with the album art as a backdrop and a banner ad when a network
 * is available. The album id and name come from the intent extras. onCreate sets up the list and
 * the ad, then loads at once, or first asks for storage read permission on Marshmallow and later;
 * permissionCallback then either continues loading or closes the screen. loadAlbum sets the
 * toolbar, starts the art load and launches LoadAlbumTask, which builds the SongAdapter off the
 * main thread and attaches it when done. onPlay also uses the adapter field, so the adapter may
 * still be null when onPlay runs.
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

import com.bumptech.glide.Glide;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.SongAdapter;
import com.app.mp3allinone.audioeditor.loader.AlbumSongs;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.DividerDecoration;
import com.app.mp3allinone.audioeditor.view.SquareImageViewH;
import com.google.android.gms.ads.AdView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * {@link PlayerActivity} which shows all the songs in an album.
 */
public class MP_ALL_AlbumDetailActivity extends PlayerActivity {

    private Toolbar toolbar;
    private String albumName;
    private FastScrollRecyclerView recyclerView;
    private long albumId;
    private SongAdapter adapter;
    private SquareImageViewH backdropImage;
    private LinearLayout bannerAdLayout;
    private AdView adView;


    /**
     * Handed to PermissionHelper, so the answer to the storage request decides whether the album
     * loads or the activity finishes.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            loadAlbum();
        }

        @Override
        public void onPermissionDenied() {
            finish();
        }
    };

    /**
     * Must run after onCreate has found the toolbar and the list, because it titles the action bar
     * with the "album_name" extra and the task it starts fills recyclerView.
     */
    private void loadAlbum() {
        albumId = getIntent().getExtras().getLong("album_id");
        albumName = getIntent().getExtras().getString("album_name");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(albumName);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        backdropImage = (SquareImageViewH) findViewById(R.id.backdrop);
        // The art is looked up by album id through a URI from VersionUtils and center-cropped to
        // fill the square backdrop view.
        Glide.with(MP_ALL_AlbumDetailActivity.this)
                .load(VersionUtils.getAlbumArtUri(albumId).toString()
                )
                .f()
                .centerCrop()
                .into(backdropImage);
        // The mini player loader and the song task start together; the song list appears only when
        // LoadAlbumTask reaches onPostExecute.
        new MiniPlayerLoader().execute(new String[0]);
        new LoadAlbumTask().execute("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumdetail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The banner is created and added only when a network is reachable; otherwise adView stays
        // null, and the lifecycle methods below skip it.
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAdFirstAdLayout);
        if (MP_ALL_Application.isNetworkAvailable(MP_ALL_AlbumDetailActivity.this)) {
            adView = MP_ALL_Application.createBannerAd(MP_ALL_AlbumDetailActivity.this);
            bannerAdLayout.addView(adView);
        }

        // Initialize RecyclerView
        recyclerView = (FastScrollRecyclerView) findViewById(R.id.list);
        recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
        // Two divider decorations are stacked on the list, one from the view package built from
        // Counter.value and one from the utils package.
        recyclerView.addItemDecoration(new DividerDecoration(Counter.value));
        recyclerView.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(MP_ALL_AlbumDetailActivity.this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        // Runtime permission is checked only on Marshmallow and later; earlier versions grant it
        // at install, so they load straight away.
        if (VersionUtils.isMarshmallow()
                && !PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCallback);
        } else {
            loadAlbum();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result so PermissionHelper can call back into permissionCallback for the
        // matching request.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Rebinds all rows when playback starts; the null check covers the time before LoadAlbumTask
     * has built the adapter.
     */
    @Override
    public final void onPlay() {
        super.onPlay();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * doInBackground queries the album's songs and builds the adapter in the background;
     * onPostExecute runs on the main thread and attaches it to the list. The three flags passed
     * here are false, false, true, unlike the artist screen.
     */
    final class LoadAlbumTask extends AsyncTask {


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
            adapter = new SongAdapter(
                    MP_ALL_AlbumDetailActivity.this,
                    AlbumSongs.albumSongs(MP_ALL_AlbumDetailActivity.this, albumId),
                    false,
                    false,
                    true
            );
            return "Executed";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow simply finishes, returning to whichever screen started this
            // one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When the banner exists, its resume, pause and destroy calls follow the activity's own
     * lifecycle.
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
