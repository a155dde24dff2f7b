/*
 * Runs the audio mixer screen, where the user fills two song slots and sends them on for mixing.
 * Songs arrive from three sources: a tap in the on-screen song list through onSongSelected, the
 * search screen (request 111), and the file picker (request 1). Each source fills the first empty
 * slot, adds the song to mixerList and sets the slot's title text. The cancel icons and the add
 * button empty one or both slots, and the merge button passes the chosen pair to the preview
 * screen. The lists and views are static fields, so the song data is shared state that every
 * callback reads and changes.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.SongAdapter2;
import com.app.mp3allinone.audioeditor.listener.SongSelectListener;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.view.DividerDecoration;
import com.google.android.gms.ads.AdView;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MP_ALL_AudioMixerActivity extends AppCompatActivity implements View.OnClickListener, SongSelectListener {

    private Toolbar toolbar;
    /**
     * Set in onCreate to the current instance; being static, it keeps that instance reachable
     * after the activity is gone.
     */
    public static Context activityContext;

    private Button addAudioButton, mergeAudioButton;
    /**
     * These texts double as slot state: an empty text marks an empty slot in onSongSelected and
     * onActivityResult, so a slot is filled only once its title text is set.
     */
    public static TextView song1Text, song2Text;
    private ImageView song1Cancel, song2Cancel;
    /**
     * Replaced in initSongList with the full library from SongLoader, which is also what the
     * adapter shows.
     */
    public static List<Song> songs = new ArrayList<>();

    private static SongAdapter2 adapter;
    private static FastScrollRecyclerView songList;


    private LinearLayout firstAdLayout, secondAdLayout , firstSongLayout , secondSongLayout;
    private AdView adView;
    /**
     * Songs picked for mixing, in order of picking; the first two entries are what the merge
     * button checks and sends. It is recreated empty in each onCreate.
     */
    public static ArrayList<Song> mixerList;
    /**
     * Holds at most the one song in slot one; it is cleared before each add, and the cancel
     * handler reads index 0 to find that song's id in mixerList.
     */
    public static ArrayList<Song> firstSongs;
    public static ArrayList<Song> secondSongs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the secondary interstitial when one is loaded.
        MP_ALL_Application.showSecondaryAd();
        setContentView(R.layout.activity_audio_mixer);
        activityContext = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_mixer));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        addAudioButton = (Button) findViewById(R.id.AddAudiolayout);
        mergeAudioButton = (Button) findViewById(R.id.MergeAudioLayout);
        song1Text = (TextView) findViewById(R.id.song1);
        song2Text = (TextView) findViewById(R.id.song2);
        song1Cancel = (ImageView) findViewById(R.id.song1_cancel);
        song2Cancel = (ImageView) findViewById(R.id.song2_cancel);
        firstAdLayout = (LinearLayout) findViewById(R.id.MixerFirstAdLayout);
        secondAdLayout = (LinearLayout) findViewById(R.id.MixerSecondAdLayout);
        firstSongLayout = (LinearLayout) findViewById(R.id.FirstSongLinearLayout);
        secondSongLayout = (LinearLayout) findViewById(R.id.SecondSongLinearLayout);
        // The three lists are created before any callback can fill them, so the selection handlers
        // can use them without null checks.
        mixerList = new ArrayList<>();
        firstSongs = new ArrayList<>();
        secondSongs = new ArrayList<>();
        // the banner alternates between the two ad slots
        if (MP_ALL_Application.isNetworkAvailable(this)) {
            adView = MP_ALL_Application.createBannerAd(this);
            if (MP_ALL_Application.randomPercent() % 2 == 0) secondAdLayout.addView(adView);
            else firstAdLayout.addView(adView);
        }


        // From Marshmallow on, storage access is a runtime permission, so the song list loads only
        // once both read and write are granted. Otherwise the list loads at once.
        if (VersionUtils.isMarshmallow()){
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                initSongList();
            else
                PermissionHelper.requestPermissions(this,  new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCallback);

        }else{
            initSongList();
        }



        ViewUtil.applyFont(addAudioButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(mergeAudioButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        ViewUtil.applyFont(song1Text, "HelveticaNeue Light.ttf");
        ViewUtil.applyFont(song2Text, "HelveticaNeue Light.ttf");

        addAudioButton.setOnClickListener(this);
        mergeAudioButton.setOnClickListener(this);
        song1Cancel.setOnClickListener(this);
        song2Cancel.setOnClickListener(this);
    }

    /**
     * Granting loads the song list. Denial closes the screen, because the list cannot be read.
     */
    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public final void onPermissionGranted() {
            initSongList();
        }

        @Override
        public final void onPermissionDenied() {
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards only the request code and grant results; PermissionHelper is the object that
        // was given permissionCallback when the permissions were requested.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }



    /**
     * Called either straight from onCreate or later from the permission callback, so it must run
     * after setContentView. Each call adds two more dividers to the same RecyclerView.
     */
    public final void initSongList() {
        songList = (FastScrollRecyclerView) findViewById(R.id.list);
        songList.addItemDecoration(new DividerDecoration(Counter.value));

        songList.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(this));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // 1 is LinearLayoutManager.VERTICAL, so the list scrolls top to bottom.
        mLayoutManager.setOrientation(1);
        songList.setLayoutManager(mLayoutManager);
        songList.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        songList.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        songs = SongLoader.getAllSongs(this);
        setupAdapter(songs);
    }

    private void setupAdapter(List<Song> songs) {
        adapter = new SongAdapter2(this, songs);
        songList.setAdapter(adapter);
        // Registering this activity as the listener sends taps in the list to onSongSelected.
        adapter.songSelectListener = this;
    }



    @Override
    public void onBackPressed() {
        // Drops the current picks and goes to the home screen. With CLEAR_TOP, activities above an
        // existing home instance are removed, and super.onBackPressed is not called.
        mixerList.clear();
        Intent mAudioEdits = new Intent(this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mAudioEdits);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tagedit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:{
                Intent mAudioEdits = new Intent(this, MP_ALL_HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mAudioEdits);
                return true;
            }
            case R.id.search:{
                // The request code 111 here is the one onActivityResult checks to read the chosen
                // song from the "Song" extra.
                Intent i = new Intent(this, MP_ALL_AudioSearchActivity.class).putExtra("Extra","Tageditor");
                startActivityForResult(i, 111);
                return true;
            }
            case R.id.folder:{
                MaterialFilePicker builder = new MaterialFilePicker().withActivity(this);
                // The (?i) flag makes only the extension case-insensitive, so "a/b/track.MP3"
                // matches but "track.mp4" does not.
                Pattern pat = Pattern.compile(".*\\.(?i)(mp3|wav|aac)$");
                builder.fileFilter = pat;

                // Request code 1 ties the picker's result to the first branch of onActivityResult.
                builder = builder.withRequestCode(1).withHiddenFiles(false);

                // you can set another title
                builder.title = getString(R.string.app_name);
                builder.start();

                return true;
            }
            case R.id.refresh:{
                startActivity(new Intent(this, MP_ALL_AudioScanActivity.class));
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showSnackbar(String text) {
        // Anchored to the merge button, so the snackbar shows within this screen's layout; the
        // white background replaces the default dark one.
        Snackbar snack = Snackbar.make(mergeAudioButton, text, Snackbar.LENGTH_SHORT);
        snack.getView().setBackgroundColor(Color.WHITE);
        snack.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.AddAudiolayout:
                // Resets the screen to no selection: both titles, the mixing list and both slot
                // lists are emptied.
                song1Text.setText(null);
                song2Text.setText(null);
                if(mixerList != null) mixerList.clear();
                if(firstSongs != null) firstSongs.clear();
                if(secondSongs != null) secondSongs.clear();
                break;

            case R.id.MergeAudioLayout:
                // Needs at least two picks. Two entries with the same id mean one song was picked
                // twice, so the user is warned and nothing is sent.
                if(mixerList.size()>=2 ){
                    if(mixerList.get(0).id==mixerList.get(1).id){
                        showSnackbar(getResources().getString(R.string.same_songs));
                    }else{
                        Intent intent = new Intent(this, MP_ALL_AudioMixPreviewActivity.class);
                        // Sends a separate copy of the list, so clearing mixerList just below
                        // leaves the extra's contents intact.
                        intent.putParcelableArrayListExtra("MixerList", new ArrayList<>(mixerList));
                        startActivity(intent);
                        song1Text.setText(null);
                        song2Text.setText(null);
                        if(mixerList != null) mixerList.clear();
                        if(firstSongs != null) firstSongs.clear();
                        if(secondSongs != null) secondSongs.clear();
                    }

                }else{
                    showSnackbar(getResources().getString(R.string.min_songs_mixer));

                }
                break;

            case R.id.song1_cancel:
                // Nothing happens if slot one is already empty. Otherwise the loop removes from
                // mixerList the entry whose id matches the slot's song, then the slot is emptied
                // and flashed.
                if(firstSongs.size()!=0){
                    if(firstSongs != null){
                        if(mixerList != null){
                            for(int i=0;i<mixerList.size();i++){
                                if(mixerList.get(i).id == firstSongs.get(0).id) mixerList.remove(i);
                            }
                        }
                        firstSongs.clear();
                    }
                     song1Text.setText(null);
                    animateLayout(firstSongLayout);
                }
                break;


            case R.id.song2_cancel:
                // Same as the slot-one case, using secondSongs and the second layout.
                if(secondSongs.size()!=0){
                    if(secondSongs != null){
                        if(mixerList != null){
                            for(int i=0;i<mixerList.size();i++){
                                if(mixerList.get(i).id == secondSongs.get(0).id) mixerList.remove(i);
                            }
                        }
                        secondSongs.clear();
                    }
                    song2Text.setText(null);
                    animateLayout(secondSongLayout);
                }
                break;

        }

    }
    /**
     * Fades the layout in from 30% to full opacity. A repeat count of 3 gives four 200 ms runs,
     * about 800 ms of flashing to show that the slot changed.
     */
    private static void animateLayout(LinearLayout linearLayout) {
        AlphaAnimation alpha = new AlphaAnimation(0.3F, 1.0F);
        alpha.setDuration(200L);
        alpha.setRepeatCount(3);
        linearLayout.startAnimation(alpha);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A file picked in the picker is turned into a Song by its path. It fills slot one,
            // then slot two; with two songs already in mixerList it is refused with a toast.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                String FilePath = data.getStringExtra("result_file_path");
                if (FilePath != null) {
                    Log.d("Path: ", FilePath);
                Song audiopath = SongLoader.getSongFromPath(FilePath, this);
                // mixerList is checked before the slot texts, so a full list shows min_audio_error
                // even when a title text is empty.
                if (mixerList.size() >= 2) {
                    Toast.makeText(this, getResources().getString(R.string.min_audio_error), Toast.LENGTH_LONG).show();
                } else {
                    String song_one = song1Text.getText().toString();
                    String song_two = song2Text.getText().toString();
                    if (song_one.isEmpty()) {
                            firstSongs.clear();
                            firstSongs.add(audiopath);
                            if(mixerList != null) mixerList.add(audiopath);
                            song1Text.setText(audiopath.title);
                            animateLayout(firstSongLayout);

                    } else if (song_two.isEmpty()) {
                            secondSongs.clear();
                            secondSongs.add(audiopath);
                            if(mixerList != null) mixerList.add(audiopath);
                            song2Text.setText(audiopath.title);
                            animateLayout(secondSongLayout);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.max_audio_error), Toast.LENGTH_LONG).show();
                    }
                }
                }
            }
            // Runs the same slot-filling rules for a song returned by the search screen in the
            // "Song" parcelable extra.
            if (requestCode == 111 && resultCode == RESULT_OK) {
                if (data != null) {
                    final Song song = data.getParcelableExtra("Song");
                    if (mixerList.size() >= 2) {
                        Toast.makeText(this, getResources().getString(R.string.min_audio_error), Toast.LENGTH_LONG).show();
                    } else {
                        String song_one = song1Text.getText().toString();
                        String song_two = song2Text.getText().toString();
                        if (song_one.isEmpty()) {
                            firstSongs.clear();
                            firstSongs.add(song);
                            if(mixerList != null) mixerList.add(song);
                            song1Text.setText(song.title);
                            animateLayout(firstSongLayout);

                        } else if (song_two.isEmpty()) {
                            secondSongs.clear();
                            secondSongs.add(song);
                            if(mixerList != null) mixerList.add(song);
                            song2Text.setText(song.title);
                            animateLayout(secondSongLayout);
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.max_audio_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

        }catch (Exception e){}
    }



    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity and destroyed with it.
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


    @Override
    public final void onSongSelected(Song song, int position) {
        if (mixerList.size() >= 2) {
            Toast.makeText(this, getResources().getString(R.string.max_require), Toast.LENGTH_LONG).show();
        } else {
            String song_one = song1Text.getText().toString();
            String song_two = song2Text.getText().toString();
            if (song_one.isEmpty()) {
                // The slot list is cleared first, so it holds only the newest song; mixerList is
                // not cleared, so it keeps growing.
                firstSongs.clear();
                try {
                    firstSongs.add(song);
                    if(mixerList != null) mixerList.add(song);
                    song1Text.setText(song.title);
                }catch (IndexOutOfBoundsException e){}

                // Flashes the slot even if the add above threw and was caught, so the animation
                // runs whether or not the title changed.
                animateLayout(firstSongLayout);

            } else if (song_two.isEmpty()) {
                secondSongs.clear();
                try {
                    secondSongs.add(song);
                    if(mixerList != null) mixerList.add(song);
                    song2Text.setText(song.title);
                }catch (IndexOutOfBoundsException e){}
                animateLayout(secondSongLayout);
            } else {
                Toast.makeText(this, getResources().getString(R.string.max_audio_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
