/*
 * Lists only the folder entries that pass a count check. onCreateView prepares the list and a
 * fresh empty result list, then, when storage is readable, starts LoadSongsTask. On a worker
 * thread the task loads all entries, keeps those for which GenreSongs.genreSongCount returns
 * non-zero, and wraps them in a PermittedSongAdapter, which onPostExecute attaches on the UI
 * thread.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.PermittedSongAdapter;
import com.app.mp3allinone.audioeditor.loader.AllSongLoader;
import com.app.mp3allinone.audioeditor.loader.GenreSongs;
import com.app.mp3allinone.audioeditor.model.FolderEntry;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.DividerDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class PermittedSongsFragment extends Fragment {

  private PermittedSongAdapter songAdapter;
  private FastScrollRecyclerView recyclerView;
  private List<FolderEntry> permittedSongs;
  private List<FolderEntry> allSongs;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.list, container, false);

    recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.list);
    recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
    recyclerView.addItemDecoration(new DividerDecoration(Counter.value));
    recyclerView.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(getActivity()));
    LinearLayoutManager lm = new LinearLayoutManager(getActivity());
    lm.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(lm);
    recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
    recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

    // Created before the task starts, so the worker thread appends to an empty list.
    permittedSongs = new ArrayList<>();

    // From Marshmallow on, the load starts only with READ_EXTERNAL_STORAGE granted; earlier
    // versions always load.
    if (VersionUtils.isMarshmallow()) {
      if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    return rootView;
  }

  final class LoadSongsTask extends AsyncTask {

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Object o) {
      // songAdapter stays null if no entries were loaded, which leaves the list without an
      // adapter.
      recyclerView.setAdapter(songAdapter);
    }

    @Override
    protected Object doInBackground(Object[] params) {
      // If the fragment has been detached, allSongs is not loaded and keeps its previous value.
      if (getActivity() != null) {
        allSongs = AllSongLoader.loadAll(getActivity());
      }

      if (allSongs != null) {
        // Keep only the entries whose count is non-zero
        for (int i = 0; i < allSongs.size(); i++) {
          // Each entry's songCount is passed to genreSongCount; entries for which it returns 0 are
          // dropped, and the rest keep their original order.
          if (GenreSongs.genreSongCount(getActivity(), allSongs.get(i).songCount) != 0) {
            permittedSongs.add(allSongs.get(i));
          }
        }
        songAdapter = new PermittedSongAdapter(getActivity(), permittedSongs);
      }

      return "Executed";
    }
  }
}
