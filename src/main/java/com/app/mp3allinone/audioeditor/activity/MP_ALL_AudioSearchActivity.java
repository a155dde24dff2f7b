/*
 * Lists the device's songs, filters them by title as the user types, and acts on a tapped song
 * according to the "Extra" string the starting intent carries. setupList builds the adapter and
 * applies any search intent; it is reached directly, or through permissionCallback once storage
 * permissions are held. onCreateOptionsMenu wires the search view to onQueryTextChange and
 * onQueryTextSubmit, and both call performSearch. The static lastQuery carries the typed text
 * between instances of the screen and is put back into the search view when the menu is built;
 * back and a completed selection clear it.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.SongAdapter2;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.listener.SongSelectListener;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.DividerDecoration;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches songs stored on the local device.
 */
public class MP_ALL_AudioSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, SongSelectListener {
    /**
     * Holds the raw, untrimmed text of the latest search, not the lowercased filter.
     */
    private static String lastQuery;
    /**
     * Read from the "Extra" intent string in setupList. When it is null, a tapped song is played;
     * "Tageditor" sends the song back and "mp3Cutter" passes it on to the cutter. Any other value
     * makes a tap do nothing.
     */
    private String callerTag;
    private SongAdapter2 songAdapter;
    private Toolbar toolbar;
    /**
     * The list the adapter is built with; performSearch clears it before handing the adapter a new
     * list through setSongs.
     */
    private final List<Song> songs = new ArrayList<>();
    private SearchView searchView;
    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            setupList();
        }

        @Override
        public void onPermissionDenied() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        if (VersionUtils.isMarshmallow()) {
            if (PermissionHelper.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionHelper.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                setupList();
            }
            else {
                PermissionHelper.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCallback);
            }
        }
        else {
            setupList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    private void setupList() {
        callerTag = getIntent().getStringExtra("Extra");
        FastScrollRecyclerView recyclerView = (FastScrollRecyclerView) findViewById(R.id.list);
        songAdapter = new SongAdapter2(this, songs);
        songAdapter.songSelectListener = this;
        recyclerView.setAdapter(songAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(MP_ALL_AudioSearchActivity.this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Applies a query carried by the launching intent only after the adapter exists, since
        // performSearch skips the list update while songAdapter is null.
        handleIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        lastQuery = null;
        // While the search view is expanded, back collapses it and keeps the screen open;
        // lastQuery is cleared either way, so the text is not restored next time.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        final MenuItem mSearch = menu.findItem(R.id.search);
        menu.findItem(R.id.folder).setVisible(false);
        menu.findItem(R.id.refresh).setVisible(false);
        searchView = (SearchView) mSearch.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        if (lastQuery != null && ! lastQuery.isEmpty()) {
            // Passing true submits the restored text, which runs performSearch through
            // onQueryTextSubmit and then drops keyboard focus.
            searchView.setQuery(lastQuery, true);
        } else {
            searchView.requestFocus();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.search:
                // Below Lollipop the item opens the system search dialog through
                // onSearchRequested; from Lollipop on, the action view takes the input itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    onSearchRequested();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        performSearch(query);
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        performSearch(newText);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        // Only the ACTION_SEARCH and media-search actions are read for SearchManager.QUERY; any
        // other intent leaves the list untouched.
        if (intent != null && (Intent.ACTION_SEARCH.equals(intent.getAction()) || MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(intent.getAction()))) {
            performSearch(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    /**
     * Each call reloads every song through SongLoader and narrows the result by title; an empty or
     * all-space query shows the full list instead. For example, "  Love " becomes the filter
     * "love", which matches a title like "Lovely Day" once that title is lowercased too.
     */
    private void performSearch(final CharSequence query) {
        // lowercase the query
        final String filter = query.toString().trim().toLowerCase();

        // save the performed query
        lastQuery = query.toString();

        clearSongs();
        // songAdapter is null until setupList runs, so a query typed before storage permission is
        // granted only updates lastQuery.
        if (! filter.isEmpty() && songAdapter != null) {
            filterSongs(filter);
        }
        else if (songAdapter != null) {
            songAdapter.setSongs(SongLoader.getAllSongs(this));
        }
    }

    private void clearSongs() {
        songs.clear();
    }

    private void filterSongs(final String filter) {
        ArrayList<Song> filteredSongs = new ArrayList<>();
        // iterate over songs
        for (Song song : SongLoader.getAllSongs(this)) {
            // Songs without a title never match a filter, though the empty-query path still lists
            // them.
            if (song.title != null && song.title.toLowerCase().contains(filter)) {
                // add song to filtered list
                filteredSongs.add(song);
            }
        }
        songAdapter.setSongs(filteredSongs);
    }

    @Override
    public void onSongSelected(final Song s, final int songindex) {

        if (callerTag != null) {
            // return the selected song to the tag editor
            if (callerTag.contentEquals("Tageditor")) {
                final Intent intent = new Intent();
                intent.putExtra("Song", s);
                setResult(RESULT_OK, intent);
                lastQuery = null;
                finish();
            }// open the selected song in the cutter
            else if (callerTag.contentEquals("mp3Cutter")) {
                final Intent intent = new Intent(this, MP_ALL_AudioCutterActivity.class);
                // Concatenating with "" passes a null path on as the text "null".
                intent.putExtra("key", "" + s.filePath);
                startActivity(intent);
                lastQuery = null;
                finish();
                // Only the cutter path sets "fulladshow" to true and saves it with commit; the
                // tag-editor and play paths leave it unchanged.
                MP_ALL_Application.preferencesEditor.putBoolean("fulladshow", true);
                MP_ALL_Application.preferencesEditor.commit();
            }
        }// play selected song
        else {
            // Playback is posted to the current thread's looper 200 ms after the tap; the player
            // is reset before the new path is loaded and played.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.reset();
                    MusicPlayer.setDataSource(s.filePath);
                    MusicPlayer.play();
                }
            }, 200);
        }
    }
}
