/*
 * Exercises the library screen's six tabs, its detail screens, playlist editing and search,
 * reading every list through small helpers that pick a tab, force a RecyclerView layout and take
 * each row's first TextView. setUp makes the three songs, indexes them, starts the music service
 * and builds the screen, in that order, so the screen connects to a running service. AsyncTasks
 * are made to run inline, so after one idle() every loader result has reached its list. Detail
 * screens come from Device.next, which hands back the activity a click started.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.loader.PlaylistLoader;
import com.app.mp3allinone.audioeditor.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import phone.Device;
import phone.MediaFiles;
import phone.MusicServiceHost;

/**
 * The music library reached from the home screen's music tile: its tabs, detail lists, playlists
 * and search, over three tagged songs in the storage's Music folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
    /**
     * The screen under test; tests that change permissions or files build a new one and replace
     * it.
     */
    private MP_ALL_AudioPlayerActvity hub;

    @Before
    public void setUp() {
        // Running AsyncTasks on the calling thread makes loaders finish synchronously, so a single
        // idle() is enough before reading lists.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.setUp();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        MediaFiles.make(new File(dir, "a.mp3"), 1, "title=Alpha", "artist=Ann", "album=First", "genre=Rock");
        MediaFiles.make(new File(dir, "b.mp3"), 1, "title=Bravo", "artist=Ann", "album=Second", "genre=Jazz");
        MediaFiles.make(new File(dir, "c.mp3"), 1, "title=Charlie", "artist=Bob", "album=Second", "genre=Jazz");
        Device.index(dir);
        MusicServiceHost.start();
        hub = Robolectric.buildActivity(MP_ALL_AudioPlayerActvity.class).setup().get();
        idle();
    }

    @Test
    public void tabsListTheLibraryAndSortMenusReorder() {
        // These checks fix the tab positions: 0 songs, 1 artists, 2 albums, 3 genres, 4 playlists,
        // empty at first, and 5 folders.
        assertEquals("Alpha Bravo Charlie", rows(tab(0)));
        assertEquals("Ann Bob", rows(tab(1)));
        assertEquals("First Second", rows(tab(2)));
        // Genre order is not checked, so the names are sorted before comparing.
        assertEquals("Jazz Rock", sorted(rows(tab(3))));
        assertEquals("", rows(tab(4)));
        assertEquals("Music", rows(tab(5)));

        int[] tabs = {0, 1, 2};
        String[] reversed = {"Charlie Bravo Alpha", "Bob Ann", "Second First"};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            // The sort menu acts on the tab on show, which is why tab() selects it first.
            shadowOf(hub).clickMenuItem(R.id.menu_sort_by_za);
            idle();
            assertEquals(reversed[i], rows(tab(tabs[i])));
            // Sorting back to A to Z restores the order the first assertions expected before the
            // next tab is tried.
            shadowOf(hub).clickMenuItem(R.id.menu_sort_by_az);
            idle();
        }
    }

    @Test
    public void theTabsFillOnceStorageIsGranted() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied, the screen builds and asks for permission before any list is
        // filled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        hub = Robolectric.buildActivity(MP_ALL_AudioPlayerActvity.class).setup().get();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // onCreate asked first, then the service connection asked again
        int onCreateRequest = shadowOf(hub).getLastRequestedPermission().requestCode - 1;
        // Two zeros are PERMISSION_GRANTED for both permissions, and answering onCreate's request
        // is what fills the tabs.
        hub.onRequestPermissionsResult(onCreateRequest, storage, new int[]{0, 0});
        idle();
        assertEquals("Alpha Bravo Charlie", rows(tab(0)));
    }

    @Test
    public void aTappedSongPlaysAndTheMiniPlayerShowsIt() throws Exception {
        // Row 1 of the A to Z song list is Bravo.
        click(tab(0), 1);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Bravo", MusicPlayer.getTrackName());
        assertEquals("Bravo", text(hub, R.id.textNowPlayingTitle));
        assertEquals("Ann", text(hub, R.id.textNowPlayingDetail));

        File file = new File(Environment.getExternalStorageDirectory(), "Music/c.mp3");
        // Opening a file Uri with ACTION_VIEW plays that file even though Bravo is already
        // playing.
        Robolectric.buildActivity(MP_ALL_AudioPlayerActvity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
        idle();
        assertEquals("Charlie", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());

        File broken = new File(file.getParentFile(), "broken.mp3");
        Files.write(broken.toPath(), "not audio".getBytes());
        Device.index(broken);
        // Clearing earlier broadcasts makes the check below see only what was sent for the broken
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // A new screen is built so its song list includes broken.mp3, indexed just above.
        hub = Robolectric.buildActivity(MP_ALL_AudioPlayerActvity.class).setup().get();
        idle();
        View songs = tab(0);
        click(songs, indexOf(songs, "broken"));
        // A file that is not audio does not play, and the failure is reported by the track error
        // broadcast.
        assertFalse(MusicPlayer.isPlaying());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "jn.app.mp3allinone.trackerror".equals(sent.getAction())));
    }

    @Test
    public void albumArtistGenreAndFolderRowsOpenTheirSongs() {
        // Each row opens a detail screen titled with the row's name that lists only its songs:
        // album Second holds Bravo and Charlie, artist Ann holds Alpha and Bravo, genre Jazz holds
        // Bravo and Charlie, and the Music folder holds all three.
        int[] tabs = {2, 1, 3, 5};
        String[] rows = {"Second", "Ann", "Jazz", "Music"};
        String[] songs = {"Bravo Charlie", "Alpha Bravo", "Bravo Charlie", "Alpha Bravo Charlie"};
        for (int i = 0; i < tabs.length; i++) {
            View list = tab(tabs[i]);
            click(list, indexOf(list, rows[i]));
            Activity detail = Device.next(hub);
            idle();
            assertEquals(rows[i], ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle());
            assertEquals(songs[i], sorted(rows(detail.findViewById(R.id.list))));
        }
        View albums = tab(2);
        // Item 1 of an album row's menu opens the album's artist; First's only song is by Ann, so
        // Ann's two songs appear.
        menu(row(albums, indexOf(albums, "First")).findViewById(R.id.menuimage), 1);
        Activity artist = Device.next(hub);
        idle();
        assertEquals("Ann", ((Toolbar) artist.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Alpha Bravo", sorted(rows(artist.findViewById(R.id.list))));
    }

    @Test
    public void aPlaylistIsCreatedFilledRenamedAndDeleted() {
        View playlists = tab(4);
        ((View) playlists.getParent()).findViewById(R.id.CreateNewPlaylistLayout).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // An empty name shows an error and keeps the dialog open.
        create.findViewById(R.id.CreateLayout).performClick();
        assertEquals(hub.getString(R.string.playlist_name_error), text(create, R.id.mp3CutnameError));
        assertTrue(create.isShowing());
        ((EditText) create.findViewById(R.id.NewPlaylistNameEditText)).setText("Mix");
        create.findViewById(R.id.CreateLayout).performClick();
        idle();
        assertFalse(create.isShowing());
        assertEquals("Mix", rows(tab(4)));

        View albums = tab(2);
        // Item 2 of the album menu adds the album's songs to a playlist chosen from a list; row 1
        // of that list is Mix, as the detail check below proves.
        menu(row(albums, indexOf(albums, "Second")).findViewById(R.id.menuimage), 2);
        clickListRow((MaterialDialog) ShadowDialog.getLatestDialog(), 1);
        click(tab(4), 0);
        Activity detail = Device.next(hub);
        idle();
        assertEquals("Bravo Charlie", sorted(rows(detail.findViewById(R.id.list))));

        // The playlist row's own menu: item 1 renames it, and item 2 further down deletes it after
        // a confirmation.
        menu(row(tab(4), 0).findViewById(R.id.instanceMore), 1);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText name = find(rename.getWindow().getDecorView(), EditText.class);
        name.setText("Road");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("Road", rows(tab(4)));
        // The new name reaches the stored playlists, not just the list on screen.
        assertEquals("Road", PlaylistLoader.loadPlaylists(hub).get(0).name);

        menu(row(tab(4), 0).findViewById(R.id.instanceMore), 2);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("", rows(tab(4)));
        assertEquals(0, PlaylistLoader.loadPlaylists(hub).size());
    }

    @Test
    public void searchNarrowsByTitlePlaysAndHandsTheSongBack() {
        shadowOf(hub).clickMenuItem(R.id.search);
        MP_ALL_AudioSearchActivity search = Device.next(hub);
        idle();
        SearchView box = searchView(search);
        // Leading spaces do not stop a match and case is ignored, so all three titles, each
        // containing an a, stay.
        box.setQuery("  A", false);
        idle();
        assertEquals("Alpha Bravo Charlie", rows(search.findViewById(R.id.list)));
        // Any part of the title matches, case-blind, so RLI leaves only Charlie.
        box.setQuery("RLI", false);
        idle();
        assertEquals("Charlie", rows(search.findViewById(R.id.list)));
        click(search.findViewById(R.id.list), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Charlie", MusicPlayer.getTrackName());

        // Started with Extra Tageditor, a tap hands the song back as the Song extra with RESULT_OK
        // and closes the search.
        search = Robolectric.buildActivity(MP_ALL_AudioSearchActivity.class,
                new Intent().putExtra("Extra", "Tageditor")).setup().get();
        idle();
        searchView(search).setQuery("bra", false);
        idle();
        click(search.findViewById(R.id.list), 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Song song = shadowOf(search).getResultIntent().getParcelableExtra("Song");
        assertEquals("Bravo", song.title);

        search = Robolectric.buildActivity(MP_ALL_AudioSearchActivity.class,
                new Intent().putExtra("Extra", "mp3Cutter")).setup().get();
        idle();
        searchView(search).setQuery("bra", false);
        idle();
        click(search.findViewById(R.id.list), 0);
        Intent cutter = shadowOf(search).getNextStartedActivity();
        assertEquals(MP_ALL_AudioCutterActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(song.filePath, cutter.getStringExtra("key"));

        // Without read access a query must still leave the screen open.
        shadowOf(hub.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        search = Robolectric.buildActivity(MP_ALL_AudioSearchActivity.class).setup().get();
        searchView(search).setQuery("bra", false);
        idle();
        assertFalse(search.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the hub's tab and returns its song list. */
    private View tab(int position) {
        ((ViewPager) hub.findViewById(R.id.MusicViewPager)).setCurrentItem(position);
        idle();
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so the shown
        // page's fragment is found by that tag.
        Fragment fragment = hub.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.MusicViewPager + ":" + position);
        return fragment.getView().findViewById(R.id.list);
    }

    /** The first line of each row, in order, joined by spaces. */
    private static String rows(View list) {
        RecyclerView recycler = (RecyclerView) list;
        layout(recycler);
        List<String> texts = new ArrayList<>();
        // An adapter not yet set counts as no rows, so rows() returns an empty string instead of
        // failing.
        for (int i = 0; recycler.getAdapter() != null && i < recycler.getAdapter().getItemCount(); i++) {
            // find() returns the first TextView in depth-first order, which is the row's first
            // line.
            texts.add(find(row(recycler, i), TextView.class).getText().toString());
        }
        return String.join(" ", texts);
    }

    /**
     * Splits on single spaces, so it suits one-word names only, then sorts in natural String
     * order.
     */
    private static String sorted(String words) {
        List<String> list = new ArrayList<>(List.of(words.split(" ")));
        list.sort(null);
        return String.join(" ", list);
    }

    private static int indexOf(View list, String firstLine) {
        // Gives -1 when no row has that first line; since rows() joins with spaces, the names
        // looked up must be one word.
        return List.of(rows(list).split(" ")).indexOf(firstLine);
    }

    private static View row(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        layout(recycler);
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, which
        // is why layout() runs first.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A fixed 480 by 2000 pixel layout gives the RecyclerView room to bind every row of these
     * short lists without a real window.
     */
    private static void layout(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
    }

    private static void click(View list, int position) {
        row(list, position).performClick();
        idle();
    }

    /** Opens a row's popup menu and chooses its item. */
    private static void menu(View anchor, int item) {
        anchor.performClick();
        idle();
        // The popup's content is taken to be a ListView, and the item is clicked with its position
        // as both position and id.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, item, item);
        idle();
    }

    private static void clickListRow(MaterialDialog dialog, int position) {
        dialog.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static SearchView searchView(Activity activity) {
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search)
                .getActionView();
    }

    /**
     * Depth-first, the view itself before its children in child order; returns null when no view
     * of that type is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
