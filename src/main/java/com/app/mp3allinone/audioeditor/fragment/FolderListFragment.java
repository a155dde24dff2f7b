/*
 * Lists the songs of one folder, whose path arrives as the "saved_path" argument set by
 * newInstance. onCreateView reads that path, builds a vertical RecyclerView, registers the
 * fragment as a PlayerControls listener of PlayerActivity, and starts LoadFolderListTask. That
 * task loads and reverses the songs in the background and attaches the adapter on the UI thread.
 * The view and adapter are instance fields, so each folder page keeps its own list.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class FolderListFragment extends Fragment implements PlayerControls {
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    /**
     * Empty until onCreateView reads it from the arguments.
     */
    private String path = "";

    public FolderListFragment() {
    }

    /**
     * The path travels in the arguments Bundle, so it is still there when the system recreates the
     * fragment through the empty constructor.
     */
    public static FolderListFragment newInstance(String path) {
        FolderListFragment fragment = new FolderListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("saved_path", path);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);

        // Falls back to an empty string when the key is missing; getArguments returns a Bundle
        // only for instances that had arguments set, as newInstance does.
        path = getArguments().getString("saved_path", "");

        //Add a divider
        recyclerView.addItemDecoration(new DividerDecoration(Counter.value));

        recyclerView.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(getActivity()));

        //Create a new linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((PlayerActivity) getActivity()).addListener(this);
        if (VersionUtils.isMarshmallow()) {
            // Without read-storage permission no task starts and the list has no adapter.
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //Update recyclerview folder-list
                new LoadFolderListTask().execute("");

            }
        } else {
            // The empty string passed to execute is not used; the task reads the path field
            // instead.
            new LoadFolderListTask().execute("");
        }


        return rootView;

    }

    @Override
    public void onPlay() {
        //Refresh the list
        if (adapter != null) {
            // Only redraws the rows; the folder is not scanned again.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause2() {

    }

    @Override
    public void onStop2() {

    }

    //AsyncTask to load the songs of the folder which appear in the list
    final class LoadFolderListTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String[] params) {
            //Load the songs of the folder, reverse the list and create the adapter
            if (getActivity() != null) {
                // Reads the path field on the background thread; onCreateView set it before
                // starting the task.
                ArrayList<Song> songList = SongLoader.loadSongs(getActivity(), path);
                Collections.reverse(songList);

                adapter = new SongAdapter((AppCompatActivity) getActivity(), songList, false, false, false);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // If the activity was gone in doInBackground, adapter is still null and the list stays
            // empty.
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {

        }
    }


}
