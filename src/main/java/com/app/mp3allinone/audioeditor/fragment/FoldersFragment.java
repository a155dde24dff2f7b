/*
 * Builds a folder list from the media store. Each audio row's file path is filtered by extension,
 * reduced to its parent directory, and recorded as a folder name mapped to a folder path. The
 * query and mapping run synchronously in onCreateView when storage may be read, and the resulting
 * map goes straight into a FolderAdapter on the list.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.FolderAdapter;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.DividerDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.HashMap;

public final class FoldersFragment extends Fragment {

  private FastScrollRecyclerView recyclerView;
  /**
   * Keyed by folder name, so when two folders in different places share a name, only the path seen
   * last is kept.
   */
  HashMap<String, String> folders = new HashMap<>();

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
    // On Marshmallow and later, folders load only when READ_EXTERNAL_STORAGE is granted; otherwise
    // no adapter is set.
    if (VersionUtils.isMarshmallow()) {
      if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        loadFolders();
      }
    } else {
      loadFolders();
    }

    return rootView;
  }

  private void loadFolders() {
    // With a null projection, selection and sort order, this returns all columns of all external
    // audio rows, and the query runs on the UI thread.
    Cursor cursor =
        getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
            null, null, null);
    if (cursor != null && cursor.moveToFirst()) {
      int pathindex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
      do {
        String path = cursor.getString(pathindex);

        if (path == null || path.isEmpty()) {
          // Inside a do-while, continue jumps to the moveToNext condition, so the cursor still
          // advances past rows with no path.
          continue;
        }
        // The suffix checks are case-sensitive, so a path ending in ".MP3" is skipped.
        if (path.endsWith(".mp3") || path.endsWith(".mp4") || path.endsWith(".m4a") || path.endsWith(
            ".aac") || path.endsWith(".ogg") || path.endsWith(".wav")) {

          // Map the folder name to the folder path
          path = new File(path).getParent();
          // For example, "/sdcard/Music/a.mp3" has the parent "/sdcard/Music", which gives the key
          // "Music" mapped to "/sdcard/Music".
          int lastindex = path.lastIndexOf("/");
          String title = path.substring(lastindex + 1);
          folders.put(title, path);
        }
      }
      while (cursor.moveToNext());
    }
    // Closed whether or not any row was read.
    if (cursor != null) {
      cursor.close();
    }

    // Set even when no folder matched, which leaves an empty list.
    FolderAdapter folderadapter = new FolderAdapter(getActivity(), folders);
    recyclerView.setAdapter(folderadapter);
  }
}
