/*
 * Shows all songs in a fast-scroll list with a sort menu and reacts to player events from the host
 * activity. onCreateView sets up the list, registers the fragment as a PlayerControls listener of
 * PlayerActivity, and, when storage is readable, starts SongLoadTask, which builds a SongAdapter
 * on a worker thread and attaches it on the UI thread. Choosing a sort item stores an order string
 * and loads again. onPlay redraws the rows, and onStop2 asks PlaylistFragment to refresh.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.activity.PlayerActivity;
import com.app.mp3allinone.audioeditor.adapter.SongAdapter;
import com.app.mp3allinone.audioeditor.listener.PlayerControls;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.SortPrefs;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.DividerDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public final class SongsFragment extends Fragment implements PlayerControls {
  /**
   * Null until a load finishes; each load replaces it with a new adapter.
   */
  private SongAdapter songAdapter;
  private FastScrollRecyclerView recyclerView;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.list, container, false);

    recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.list);
    recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
    recyclerView.addItemDecoration(new DividerDecoration(Counter.value));
    recyclerView.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(getActivity()));
    LinearLayoutManager lm = new LinearLayoutManager(getActivity());
    lm.setOrientation(LinearLayoutManager.VERTICAL);
    // Next, the fragment registers with its host activity, which must be a PlayerActivity for the
    // cast to succeed.
    recyclerView.setLayoutManager(lm);
    ((PlayerActivity) getActivity()).addListener(this);
    recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
    recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
    // On Marshmallow and later the load runs only if READ_EXTERNAL_STORAGE is already granted; on
    // earlier versions it always runs.
    if (VersionUtils.isMarshmallow()) {
      if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Required for this fragment's menu callbacks to fire.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.song_sort_by, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each case stores a MediaStore media column under "song_sort_order", adding " DESC" for
    // descending, and reloads; for example, longest first stores DURATION + " DESC".
    // SortPrefs.getInstance is called with the activity before every static putString.
    switch (item.getItemId()) {
      case R.id.menu_sort_by_az:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("song_sort_order", MediaStore.Audio.Media.TITLE_KEY);
        reloadSongs();
        return true;
      case R.id.menu_sort_by_za:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("song_sort_order", MediaStore.Audio.Media.TITLE_KEY + " DESC");
        reloadSongs();
        return true;
      case R.id.menu_sort_by_artist:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("song_sort_order",
            MediaStore.Audio.Media.ARTIST);
        reloadSongs();
        return true;
      case R.id.menu_sort_by_album:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("song_sort_order",
            MediaStore.Audio.Media.ALBUM);
        reloadSongs();
        return true;
      case R.id.menu_sort_by_year:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("song_sort_order",
            MediaStore.Audio.Media.YEAR + " DESC");
        reloadSongs();
        return true;

      case R.id.menu_sort_by_duration:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("song_sort_order",
            MediaStore.Audio.Media.DURATION + " DESC");
        reloadSongs();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void reloadSongs() {
    // Runs on AsyncTask's serial default executor; the "" argument is ignored.
    new SongLoadTask().execute("");
  }

  @Override
  public void onPlay() {
    // Guarded because the listener is registered before the first load has built an adapter.
    if (songAdapter != null) {
      songAdapter.notifyDataSetChanged();
    }

  }

  @Override
  public void onPause2() {

  }

  @Override
  public void onStop2() {
    // A stop event from the player triggers a playlist refresh, not a song reload.
    PlaylistFragment.refreshPlaylists();
  }

  final class SongLoadTask extends AsyncTask {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Object o) {
      // Attaches whatever adapter the worker built, which is null if the fragment was detached
      // during the first load.
      recyclerView.setAdapter(songAdapter);
    }

    @Override
    protected Object doInBackground(Object[] params) {
      if (getActivity() != null) {
        // The song query and the adapter construction both run off the UI thread.
        songAdapter =
            new SongAdapter(((AppCompatActivity) getActivity()), SongLoader.getAllSongs(getActivity()), false, false, false);
      }
      return "Executed";
    }
  }
}
