/*
 * Lets the user edit a song's title, artist, album and year and save them. onCreate fills four
 * fields from the Song extra, and the save button calls saveTags. saveTags checks the title and
 * runs an ffmpeg stream copy with the new metadata into a temp file. On success it moves that file
 * over the original, then calls updateMediaStore to change the song's MediaStore row by id. Every
 * failure path goes through failed, which re-enables the button that saveTags disabled.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.model.Song;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;

/**
 * Tag editor for the song passed as the "Song" extra. Save writes title, artist, album and year
 * into the file (an ffmpeg stream copy into TempAudio that then replaces the original) and into
 * the song's MediaStore row.
 */
public class MP_ALL_TagEditDetailActivity extends AppCompatActivity {

    /**
     * Read once from the intent in onCreate; its filePath names the file rewritten on save and its
     * id selects the MediaStore row to update.
     */
    private Song song;
    private EditText titleEdit, artistEdit, albumEdit, yearEdit;
    private Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.tageditor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every later step dereferences song, so this screen needs the "Song" extra to be present
        // when it is started.
        song = getIntent().getParcelableExtra("Song");
        titleEdit = (EditText) findViewById(R.id.tag_title);
        artistEdit = (EditText) findViewById(R.id.tag_artist);
        albumEdit = (EditText) findViewById(R.id.tag_album);
        yearEdit = (EditText) findViewById(R.id.tag_year);
        saveButton = (Button) findViewById(R.id.tag_save);

        titleEdit.setText(song.title);
        artistEdit.setText(song.artistName);
        albumEdit.setText(song.albumName);
        // A year of 0 or -1 means the file has none.
        if (song.year > 0) {
            yearEdit.setText(String.valueOf(song.year));
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTags();
            }
        });
    }

    private void saveTags() {
        // Title is the only required field; the others may be saved empty, and an empty year later
        // clears the MediaStore year.
        final String title = titleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            Toast.makeText(this, R.string.name_required, Toast.LENGTH_SHORT).show();
            return;
        }
        final String artist = artistEdit.getText().toString().trim();
        final String album = albumEdit.getText().toString().trim();
        final String year = yearEdit.getText().toString().trim();

        final File original = new File(song.filePath);
        File tempDir = new File(MP_ALL_Application.tempAudioDirPath);
        tempDir.mkdirs();
        // Same extension as the original, so ffmpeg writes the same container.
        final File temp = new File(tempDir, "tagedit_" + original.getName());
        // -y overwrites a temp file left by an earlier save, -map 0 keeps every stream of the
        // input, and -c copy copies them without re-encoding, so only the tags change. Example:
        // title "Song A" becomes the single argument title=Song A; each value is its own array
        // element, so spaces need no quoting.
        String[] command = {"-y", "-i", original.getPath(), "-map", "0", "-c", "copy",
                "-metadata", "title=" + title, "-metadata", "artist=" + artist,
                "-metadata", "album=" + album, "-metadata", "date=" + year, temp.getPath()};

        // Stays disabled while the command runs so a second tap cannot start another save; failed
        // turns it back on, while success finishes the activity.
        saveButton.setEnabled(false);
        try {
            FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String output) {
                    // The original was never touched.
                    temp.delete();
                    failed();
                }

                @Override
                public void onSuccess(String output) {
                    // Moving the temp file over the original is the step that makes the new tags
                    // take effect; if the move fails, the temp copy is removed and an error is
                    // shown.
                    if (!temp.renameTo(original)) {
                        temp.delete();
                        failed();
                        return;
                    }
                    // The MediaStore row is changed only after the file holds the new tags, so the
                    // library and the file agree.
                    updateMediaStore(title, artist, album, year);
                    Toast.makeText(MP_ALL_TagEditDetailActivity.this, R.string.sucess_message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when the shared FFmpeg instance is still busy with another command; nothing
            // was written, so only the button and the toast need resetting.
            failed();
        }
    }

    /**
     * Shared by every failure path; it puts the button back so the user can retry with the same
     * field values.
     */
    private void failed() {
        saveButton.setEnabled(true);
        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
    }

    private void updateMediaStore(String title, String artist, String album, String year) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        // An empty year stores NULL rather than a number, so clearing the field removes the year.
        // Example: "1999" is stored as the integer 1999.
        if (year.isEmpty()) {
            values.putNull(MediaStore.Audio.Media.YEAR);
        } else {
            values.put(MediaStore.Audio.Media.YEAR, Integer.parseInt(year));
        }
        // The _ID is bound as a selection argument, so the update matches only the row of this
        // song.
        getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                BaseColumns._ID + "=?", new String[]{String.valueOf(song.id)});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
