/*
 * Shows the recordings found under the recorder directory as a vertical list, in the reverse of
 * the order the loader returns them. onCreateView builds the RecyclerView, registers the fragment
 * with the hosting PlayerActivity as a PlayerControls listener, and starts LoadAudioListTask. That
 * task loads the songs on a background thread and attaches the adapter on the UI thread in
 * onPostExecute. The adapter and RecyclerView are static, so updateRecordings and the task reach
 * the most recently created view without a fragment reference.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.activity.PlayerActivity;
import com.app.mp3allinone.audioeditor.adapter.SongAdapter;
import com.app.mp3allinone.audioeditor.listener.PlayerControls;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;

public final class AudioListFragment extends Fragment implements PlayerControls {
    /**
     * Static so that updateRecordings can swap the song list; it stays null until
     * LoadAudioListTask has run doInBackground while the fragment had an activity.
     */
    private static SongAdapter adapter;
    private static RecyclerView recyclerView;
    private SharedPreferences prefs;

    public AudioListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.list, container, false);
        prefs = getActivity().getSharedPreferences("userPref", Activity.MODE_PRIVATE);
        // Only horizontal padding is applied; top and bottom are set to zero.
        int global_padding = (int) getActivity().getResources().getDimension(R.dimen.global_padding);
        rootView.setPadding(global_padding, 0, global_padding, 0);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        //Add a divider
        recyclerView.addItemDecoration(new DividerDecoration(Counter.value));
        // Both decorations are applied to every row; the fully qualified name keeps the utils
        // DividerDecoration apart from the imported view one.
        recyclerView.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(getActivity()));
        //Create a new linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        ((PlayerActivity) getActivity()).addListener(this);
        //Update recyclerview of audio-list
        if (VersionUtils.isMarshmallow()) {
            // Without read-storage permission nothing is loaded here and the list stays without an
            // adapter.
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new LoadAudioListTask().execute();
            }
        } else {
            new LoadAudioListTask().execute();
        }
        return rootView;
    }

    @Override
    public void onPlay() {
        //Refresh the list
        if (adapter != null) {
            // Rebinds the visible rows with the current song list; the recordings are not reloaded
            // from disk.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause2() {

    }

    public static void updateRecordings(ArrayList<Song> songList) {
        // Replaces the list without a reload from disk; requires LoadAudioListTask to have created
        // the adapter first.
        adapter.songs = songList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop2() {

    }

    //Task to load the song list
    final class LoadAudioListTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String[] params) {
            // The fragment can be detached by the time this runs; then no adapter is built and the
            // method still returns normally.
            if (getActivity() != null) {
                ArrayList<Song> songList = SongLoader.loadSongs(getActivity(), MP_ALL_Application.recorderDirPath);
                // Reverses the loader's order, so the last song it returns is shown at the top.
                Collections.reverse(songList);

                adapter = new SongAdapter((AppCompatActivity) getActivity(), songList, false, false, false);
            }

            // onPostExecute does not read this result string.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
                // Runs on the UI thread; if doInBackground built no adapter, this sets whatever
                // the static field already holds.
                recyclerView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
