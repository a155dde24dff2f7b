/*
 * Shows the device's playlists in a fast-scroll list, with a header area that opens a
 * create-playlist dialog. The view, adapter, playlists, count and a Context are static, so
 * CreatePlaylistListener and the static nested LoadPlaylistsTask can reach them. refreshPlaylists
 * reloads only when the "playlist_refresh" flag in AppPrefs is true, and it clears the flag
 * afterwards in every case. It runs from onResume, when the page becomes visible, and after a
 * playlist is created. The first load goes through LoadPlaylistsTask, which builds the adapter off
 * the UI thread and attaches it in onPostExecute.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.activity.PlayerActivity;
import com.app.mp3allinone.audioeditor.adapter.PlaylistAdapter;
import com.app.mp3allinone.audioeditor.listener.PlayerControls;
import com.app.mp3allinone.audioeditor.loader.PlaylistLoader;
import com.app.mp3allinone.audioeditor.model.Playlist;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.AppPrefs;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.DividerDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public final class PlaylistFragment extends Fragment implements PlayerControls {
    /**
     * Set to the activity in onCreateView; refreshPlaylists and LoadPlaylistsTask read it, so
     * onCreateView has to run first.
     */
    public static Context context;
    /**
     * Size of the last loaded list; both refreshPlaylists and LoadPlaylistsTask write it.
     */
    static int playlistCount;
    /**
     * Holds the last value passed to setUserVisibleHint.
     */
    public static boolean isVisibleToUser = false;
    private static FastScrollRecyclerView playlistView;
    private static PlaylistAdapter adapter;
    private static ArrayList<Playlist> playlists;
    private LinearLayout createPlaylistLayout;

    public PlaylistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        playlistView = (FastScrollRecyclerView) rootView.findViewById(R.id.list);
        // Set before LoadPlaylistsTask starts below, because the task reads it on another thread.
        context = getActivity();
        ((PlayerActivity) getActivity()).addListener(this);
        playlistView.setPopupTextColor(getResources().getColor(R.color.listdivider));
        createPlaylistLayout = (LinearLayout) rootView.findViewById(R.id.CreateNewPlaylistLayout);
        playlistView.addItemDecoration(new DividerDecoration(Counter.value));
        // Both divider decorations apply to every row; the qualified name separates the utils
        // class from the imported view class.
        playlistView.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(getActivity()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        playlistView.setLayoutManager(linearLayoutManager);
        playlistView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        playlistView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        //Update recyclerview for play-list
        if (VersionUtils.isMarshmallow()) {
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // executeOnExecutor runs the task on the thread pool instead of queueing it behind
                // other AsyncTasks on the serial executor.
                new LoadPlaylistsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            new LoadPlaylistsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        createPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Create dialog for create playlist
                final Dialog dialog = new Dialog(getActivity(), R.style.NewDialog);
                dialog.setContentView(R.layout.create_playlist_dialog);
                TextView labelCreatePlaylist = (TextView) dialog.findViewById(R.id.CreatePLaylistLable);
                final EditText playlistName = (EditText) dialog.findViewById(R.id.NewPlaylistNameEditText);
                TextView errorString = (TextView) dialog.findViewById(R.id.mp3CutnameError);

                TextView cancelPlaylistTextView = (TextView) dialog.findViewById(R.id.CancelTextView);
                TextView createPlaylistTextView = (TextView) dialog.findViewById(R.id.CreateTextView);
                LinearLayout cancelPlaylistLayout = (LinearLayout) dialog.findViewById(R.id.CancelLayout);
                LinearLayout createPlaylisttLayout = (LinearLayout) dialog.findViewById(R.id.CreateLayout);

                // A new dialog is built on each tap of the create area, so a cancelled name never
                // reappears.
                cancelPlaylistLayout.setOnClickListener(new CancelPlaylistListener(PlaylistFragment.this, dialog));

                // The listener gets the fragment for resources and the activity, the EditText to
                // read, and the TextView where the empty-name error is shown.
                createPlaylisttLayout.setOnClickListener(new CreatePlaylistListener(PlaylistFragment.this, playlistName, errorString, dialog));

                ViewUtil.applyFont(labelCreatePlaylist, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                ViewUtil.applyFont(playlistName, "HelveticaNeue Light.ttf");
                ViewUtil.applyFont(errorString, "HelveticaNeue Light.ttf");
                ViewUtil.applyFont(cancelPlaylistTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                ViewUtil.applyFont(createPlaylistTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
                dialog.show();
            }
        });
        return rootView;
    }

    public static void refreshPlaylists() {
        AppPrefs.getInstance(context);
        // Example: right after a playlist is created the flag is true, so with an adapter present
        // the list is reloaded at once; on a plain resume the flag is false and nothing loads.
        if (AppPrefs.prefs.getBoolean("playlist_refresh", false) && context != null) {
            //If the adapter is not null, just update the list, otherwise create a new adapter with the playlists
            if (adapter != null) {
                // This path loads on the caller's thread, unlike LoadPlaylistsTask.
                playlists = (ArrayList<Playlist>) PlaylistLoader.loadPlaylists(context);
                playlistCount = playlists.size();
                // The adapter's own list is cleared and refilled rather than replaced, then every
                // row is rebound.
                adapter.playlists.clear();
                adapter.playlists.addAll(playlists);
                adapter.notifyDataSetChanged();
            } else {
                //Otherwise call the playlist-loading task to get the playlists, which on completion will set the adapter
                new LoadPlaylistsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
        // Runs whether or not a reload happened, so a flag that has been set causes at most one
        // reload.
        AppPrefs.getInstance(context);
        AppPrefs.setPlaylistRefresh(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //If this page is currently visible, update the playlists
        if (isVisibleToUser) {
            PlaylistFragment.isVisibleToUser = isVisibleToUser;
            // Refreshes when the page becomes visible, in addition to the refresh in onResume.
            refreshPlaylists();
        } else {
            PlaylistFragment.isVisibleToUser = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a playlist created while the fragment was paused, as long as the refresh flag
        // was set.
        refreshPlaylists();
    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onPause2() {

    }

    //Main playlist-loading task, which loads the playlists, sets up the adapter, and displays the playlists in the UI.

    static final class LoadPlaylistsTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a pool thread and writes the same static fields that refreshPlaylists
            // writes.
            playlists = (ArrayList<Playlist>) PlaylistLoader.loadPlaylists(context.getApplicationContext());
            playlistCount = playlists.size();
            // The adapter gets the shared Context and the same list object stored in playlists.
            adapter = new PlaylistAdapter(context, playlists);
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread and attaches the adapter to the view stored by the latest
            // onCreateView.
            playlistView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {

        }
    }


}
