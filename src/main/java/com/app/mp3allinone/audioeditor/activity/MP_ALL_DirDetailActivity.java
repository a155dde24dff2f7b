/*
 * Shows the songs in one folder, taking the folder path and display name from the launching
 * intent's extras. On Marshmallow and later, onCreate asks for storage read permission first; a
 * grant leads to loadFolder, and a denial closes the screen. loadFolder sets up the toolbar, then
 * starts LoadFolderTask. That task builds a SongAdapter off the main thread and attaches it to the
 * fast-scroll list when it finishes. A banner ad is added only when the network is up, and the
 * resume, pause and destroy callbacks pass on to it.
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
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.DividerDecoration;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.google.android.gms.ads.AdView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class MP_ALL_DirDetailActivity extends PlayerActivity {
    private String folderName;

    private String folderPath;

    private Toolbar toolbar;

    private FastScrollRecyclerView recyclerView;

    private SongAdapter adapter;
    private LinearLayout adLayout;
    private AdView adView;
    /**
     * Without read access the folder cannot be listed, so a denial finishes the activity instead
     * of showing an empty list.
     */
    final PermissionCallback permissionCallbacks = new PermissionCallback() {

        @Override
        public final void onPermissionGranted() {
            loadFolder();
        }

        @Override
        public final void onPermissionDenied() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artistdetails);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (FastScrollRecyclerView) findViewById(R.id.list);
        recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
        recyclerView.addItemDecoration(new com.app.mp3allinone.audioeditor.view.DividerDecoration(Counter.value));
        recyclerView.addItemDecoration(new DividerDecoration(this));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);


        adLayout = (LinearLayout) findViewById(R.id.BannerAdFirstAdLayout);
        // When offline, adView stays null, which is why onResume, onPause and onDestroy each check
        // it before use.
        if (MP_ALL_Application.isNetworkAvailable(this)) {
            adView = MP_ALL_Application.createBannerAd(this);
            adLayout.addView(adView);
        }

        recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        // Below Marshmallow the permission is granted at install, so the folder loads at once; on
        // newer versions loading waits for permissionCallbacks.
        if (VersionUtils.isMarshmallow() &&
                !PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionHelper.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    permissionCallbacks);
        } else {
            loadFolder();
        }
    }

    private void loadFolder() {
        // The intent must carry extras; if getExtras returns null, this line throws
        // NullPointerException.
        folderPath = getIntent().getExtras().getString("folder_path");
        folderName = getIntent().getExtras().getString("folder_name");
        // The toolbar is set up here and not in onCreate, so the folder title appears only after
        // permission is granted.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(folderName);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        new MiniPlayerLoader().execute();
        new LoadFolderTask().execute("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to PermissionHelper, the same helper that was given
        // permissionCallbacks in onCreate.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public final void onPlay() {
        super.onPlay();

        // adapter is null until LoadFolderTask has finished, so a play event before the list loads
        // only reaches the base class.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * The song query runs in doInBackground, and the adapter is attached in onPostExecute on the
     * UI thread. The returned "Executed" string is ignored; onPostExecute reads the adapter field
     * instead.
     */
    final class LoadFolderTask extends AsyncTask<Object, Object, Object> {

        protected final void onPreExecute() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            recyclerView.setAdapter(adapter);
        }
        @Override
        protected final Object doInBackground(Object... paramsVarArgs) {
            adapter = new SongAdapter(MP_ALL_DirDetailActivity.this, SongLoader.getSongsInFolder(MP_ALL_DirDetailActivity.this, folderPath), false, false, false);
            return "Executed";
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
}
