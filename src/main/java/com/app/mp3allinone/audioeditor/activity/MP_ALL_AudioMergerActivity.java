/*
 * Builds an ordered list of audio tracks and hands it to a merge screen. Tracks come back through
 * onActivityResult, either as a Song parcel from the selector or search screen (request 111) or as
 * a file path from a file picker (request 1) that SongLoader turns into a Song. Titles already in
 * the list are rejected. Each accepted track goes into the static mergeList, and the RecyclerView
 * gets a new adapter over it, with drag reordering on the adapter's songs. Merging needs at least
 * two tracks, then a dialog collects a file name and save type before MP_ALL_MergNowActivity
 * starts; on Marshmallow and later, list setup waits for storage permissions.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.SongListAdapter;
import com.app.mp3allinone.audioeditor.listener.SongSelectListener;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.DividerDecoration;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.widget.ReorderCallback;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class MP_ALL_AudioMergerActivity extends AppCompatActivity implements View.OnClickListener, SongSelectListener {

    /**
     * Static and shared: each onCreate replaces it with an empty list, and onBackPressed and the
     * clear button empty it.
     */
    public static ArrayList<Song> mergeList;
    /**
     * Only addSong assigns this, building a new adapter for each added song, so it stays null
     * until the first song is accepted.
     */
    public static SongListAdapter listAdapter;
    private static int bufferSize = 1024;
    private Button addAudioButton, mergeAudioButton, clearButton, cancelButton;
    private EditText fileNameInput;
    private LinearLayout yesLayout, noLayout, mergeBannerFirstLayout, mergeBannerSecondLayout;
    private TextView saveText, cancelText, nameErrorText, saveDialogTitle, useAsText;
    private Spinner typeSpinner;

    private RecyclerView recyclerView;
    private String fileName;
    private Dialog saveDialog;
    private byte[] buffer;

    private AdView adView;

    private Toolbar toolbar;

    /**
     * Overwritten in onCreate by randomThreeToFive; addSong shows the full screen ad when the list
     * size equals it exactly.
     */
    private int songLimit = 3;

    /**
     * Reached through PermissionHelper after onRequestPermissionsResult forwards the result; if
     * permission is denied the screen closes without setting up the list.
     */
    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            initList();
        }

        @Override
        public void onPermissionDenied() {
            finish();
        }
    };


    /**
     * Wires drag reordering: one ReorderCallback acts as item decoration and touch listener, with
     * its touchHelper as scroll listener, and gets the reorder view id as its handle.
     */
    private void initList() {
        ReorderCallback reorderCallback = new ReorderCallback();
        reorderCallback.handleId = R.id.reorder;
        reorderCallback.itemMoveListener = new ReorderCallback.ItemMoveListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                Log.d("playlist", "onItemMoved " + fromPosition + " to " + toPosition);
                Song song = listAdapter.songs.get(fromPosition);
                listAdapter.songs.remove(fromPosition);
                listAdapter.songs.add(toPosition, song);
                // Redraws every row, so positions shown match the new order.
                listAdapter.notifyDataSetChanged();
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration((RecyclerView.ItemDecoration) reorderCallback);
        recyclerView.addItemDecoration(new DividerDecoration(this, 1));
        recyclerView.addOnItemTouchListener((RecyclerView.OnItemTouchListener) reorderCallback);
        recyclerView.addOnScrollListener(reorderCallback.touchHelper);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the grant results on, so the request made in onCreate can be resolved through
        // permissionCallback.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MP_ALL_Application.showSecondaryAd();
        setContentView(R.layout.activity_merge_mp3);

        buffer = new byte[bufferSize];

        recyclerView = (RecyclerView) findViewById(R.id.Mp3ContentLayout);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        addAudioButton = (Button) findViewById(R.id.AddAudiolayout);
        mergeAudioButton = (Button) findViewById(R.id.MergeAudioLayout);
        cancelButton = (Button) findViewById(R.id.cancelButton);

        clearButton = (Button) findViewById(R.id.clearlayout);
        // A fresh empty list per creation, so songs from an earlier instance do not carry over
        // into this one.
        mergeList = new ArrayList<Song>();

        mergeBannerFirstLayout = (LinearLayout) findViewById(R.id.MergeBannerFirstLayout);
        mergeBannerSecondLayout = (LinearLayout) findViewById(R.id.MergeBannerSecondLayout);

        if (NetworkUtil.isOnline(this)) {
            adView = MP_ALL_Application.createBannerAd(this);
            // Even value puts the banner in the first layout, odd in the second; offline, no
            // banner is created and adView stays null.
            if (MP_ALL_Application.randomPercent() % 2 == 0) {
                mergeBannerFirstLayout.addView(adView);
            } else {
                mergeBannerSecondLayout.addView(adView);
            }
        }


        saveDialog = new Dialog(this, R.style.PlayerDialog);
        saveDialog.setContentView(R.layout.file_savedialog);
        saveDialogTitle = (TextView) findViewById(R.id.appsaveDialogtitle);
        useAsText = (TextView) findViewById(R.id.useas);

        // The name input, spinner, error text and yes/no rows are looked up inside the dialog's
        // own layout, not the activity's.
        fileNameInput = (EditText) saveDialog.findViewById(R.id.filename);
        typeSpinner = (Spinner) saveDialog.findViewById(R.id.ringtone_type);

        nameErrorText = (TextView) saveDialog.findViewById(R.id.mp3CutnameError);

        saveText = (TextView) saveDialog.findViewById(R.id.save);
        cancelText = (TextView) saveDialog.findViewById(R.id.cancel);

        yesLayout = (LinearLayout) saveDialog.findViewById(R.id.linear_yes);
        noLayout = (LinearLayout) saveDialog.findViewById(R.id.linear_no);

        ViewUtil.applyFont(fileNameInput, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(nameErrorText, "HelveticaNeue Light.ttf");

        ViewUtil.applyFont(cancelText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(saveText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        ViewUtil.clearOnEdit(fileNameInput, nameErrorText);

        // The order here is the order shown in the spinner. The selected position ("0".."3") is
        // later sent as "sav_as".
        ArrayList<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(getResources().getString(R.string.save_type_music));
        spinnerArray.add(getResources().getString(R.string.save_type_alarm));
        spinnerArray.add(getResources().getString(R.string.save_type_notification));
        spinnerArray.add(getResources().getString(R.string.save_type_ringtone));

        // Applies the light font to both the closed spinner view and each drop-down row as they
        // are created.
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(this, R.layout.spinner_default_view, spinnerArray) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ViewUtil.applyFont(v, "HelveticaNeue Light.ttf");
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ViewUtil.applyFont(v, "HelveticaNeue Light.ttf");
                return v;
            }
        };
        spinAdapter.setDropDownViewResource(R.layout.spinner_layout);
        typeSpinner.setAdapter(spinAdapter);

        addAudioButton.setOnClickListener(this);
        mergeAudioButton.setOnClickListener(this);
        yesLayout.setOnClickListener(this);
        noLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Picks the song count that triggers the full screen ad for this screen.
        this.songLimit = MP_ALL_Application.randomThreeToFive();
        if (NetworkUtil.isOnline(this))
            MP_ALL_Application.loadFullScreenAd(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.merge_mp3));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }


        // On Marshmallow and later both read and write storage must already be granted, or they
        // are requested and initList waits for the callback; earlier versions grant them at
        // install, so the list is set up at once.
        if (VersionUtils.isMarshmallow()) {
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                initList();
            } else {
                PermissionHelper.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        permissionCallback);
            }
        } else {
            initList();
        }


    }

    @Override
    public void onBackPressed() {
        // Does not call super; FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing home
        // instance, which closes this screen when home sits beneath it in the task.
        mergeList.clear();
        Intent i = new Intent(MP_ALL_AudioMergerActivity.this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_tagedit, menu);
        // The shared tag-editor menu is reused, with its refresh item hidden here.
        menu.findItem(R.id.refresh).setVisible(false);
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in either branch is caught and dropped, so a failed lookup adds nothing
        // and shows no message.
        try {
            // Code 111 is used by both the Add button (selector) and the search menu item, each
            // returning the Song under "Song".
            if (requestCode == 111) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Song song = data.getParcelableExtra("Song");
                        if (!isSongAdded(song)) {
                            addSong(song);
                        } else {
                            showMessage(getResources().getString(R.string.song_already_added));
                        }
                    }
                }
            }

            // Code 1 matches the file picker started from the folder menu item; the returned path
            // is resolved into a Song.
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    String filePath = data.getStringExtra("result_file_path");
                    if (filePath != null) {
                        Log.d("Path: ", filePath);
                        Song song = SongLoader.getSongFromPath(filePath, this);
                        if (!isSongAdded(song)) {
                            addSong(song);
                        } else {
                            showMessage(getResources().getString(R.string.song_already_added));
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Appends then rebuilds the adapter over mergeList. With songLimit 4, the fourth song shows
     * the ad, the fifth does not; after a clear, reaching four again shows it again.
     */
    private void addSong(Song song) {
        if (mergeList != null) {
            mergeList.add(song);
            listAdapter = new SongListAdapter(this, mergeList);
            recyclerView.setAdapter(listAdapter);
        }
        if (mergeList.size() == songLimit)
            MP_ALL_Application.showFullScreenAd();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.folder:
                com.nbsp.materialfilepicker.MaterialFilePicker picker = new com.nbsp.materialfilepicker.MaterialFilePicker().withActivity(this);
                // Case-insensitive match on the file suffix, so "track.MP3" and "a.Wav" pass while
                // "a.ogg" is hidden.
                picker.fileFilter = Pattern.compile(".*\\.(?i)(mp3|wav|aac)$");
                com.nbsp.materialfilepicker.MaterialFilePicker configuredPicker = picker.withRequestCode(1).withHiddenFiles(false);
                configuredPicker.title = getString(R.string.app_name);
                configuredPicker.start();
                break;

            case R.id.search:
                // Shares code 111 with the Add button, so both results go through the same
                // duplicate check.
                startActivityForResult(new Intent(MP_ALL_AudioMergerActivity.this, MP_ALL_AudioSearchActivity.class).putExtra("Extra", "Tageditor"), 111);
                break;

            case android.R.id.home:
                Intent i = new Intent(MP_ALL_AudioMergerActivity.this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.AddAudiolayout:
                startActivityForResult(new Intent(MP_ALL_AudioMergerActivity.this, MP_ALL_AudioMergerSelector.class), 111);
                break;
            case R.id.MergeAudioLayout:
                // Fewer than two songs shows an error instead of the save dialog.
                if (mergeList.size() >= 2) {
                    // Pre-fills a generated name so the user may save without typing one.
                    fileNameInput.setText(VersionUtils.generateFileName("merge"));
                    saveDialog.show();
                } else {
                    showMessage(getResources().getString(R.string.min_audio_error));
                }
                break;

            case R.id.linear_yes:
                // Trimmed, so a name of only spaces counts as empty and keeps the dialog open with
                // an error.
                fileName = fileNameInput.getText().toString().trim();
                String type = String.valueOf(typeSpinner.getSelectedItemPosition());
                if (fileName.length() != 0) {
                    saveDialog.dismiss();
                    Intent intent = new Intent(MP_ALL_AudioMergerActivity.this, MP_ALL_MergNowActivity.class);
                    // The list is passed along and this screen finishes; the static mergeList is
                    // not cleared on this path.
                    intent.putParcelableArrayListExtra("Mergerlist", mergeList);
                    intent.putExtra("FileName", fileName);
                    intent.putExtra("sav_as", type);
                    startActivity(intent);
                    finish();
                } else {
                    nameErrorText.setText(getResources().getString(R.string.enter_track_name));
                    fileNameInput.requestFocus();
                }
                break;

            case R.id.linear_no:
                saveDialog.dismiss();
                break;

            case R.id.clearlayout:
                if (mergeList != null) {
                    mergeList.clear();
                }
                // The adapter shows mergeList itself, so it is told the list emptied.
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                break;
            // Dismisses the dialog, blanks the name, then goes home through onBackPressed, which
            // also empties mergeList.
            case R.id.cancelButton:
                saveDialog.dismiss();
                fileNameInput.setText("");
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Compares titles only, so two different files sharing a title count as duplicates; the loop
     * stops at the first match, and a null list means nothing is added yet.
     */
    private static boolean isSongAdded(Song song) {
        boolean isTrue = false;
        if (mergeList != null) {
            for (int i = 0; i < mergeList.size(); i++) {
                Song s1 = mergeList.get(i);
                if (s1.title.equals(song.title)) {
                    isTrue = true;
                    break;
                }
            }
        }
        return isTrue;
    }

    @Override
    public final void onSongSelected(Song song, int position) {

    }

    private void showMessage(String msg) {
        // Anchored to the list view, with a white background set on the bar before it is shown.
        Snackbar snackbar = Snackbar.make(recyclerView, msg, Snackbar.LENGTH_SHORT);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.WHITE);

        snackbar.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only acts when a banner was created in onCreate and the device is online now.
        if (NetworkUtil.isOnline(this) && adView != null) {

            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (NetworkUtil.isOnline(this) && adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner whatever the network state, unlike resume and pause.
        if (adView != null) {
            adView.destroy();
        }
    }
}
