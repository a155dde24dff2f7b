/*
 * Stand-in for MaterialFilePicker's FilePickerActivity (com.nbsp.materialfilepicker.ui): a list of the
 * folders and of the files whose names match the filter, starting at external storage. A folder opens,
 * Back goes up a folder (and leaves from the start folder); a file ends the activity with RESULT_OK and
 * its path as the String extra "result_file_path".
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {
    public static final String RESULT_FILE_PATH = "result_file_path";
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";

    private Pattern filter;
    private boolean showHidden;
    private File start;
    private File folder;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker);
        String title = getIntent().getStringExtra(ARG_TITLE);
        if (title != null) {
            setTitle(title);
            ((TextView) findViewById(R.id.file_picker_title)).setText(title);
        }
        filter = (Pattern) getIntent().getSerializableExtra(ARG_FILTER);
        showHidden = getIntent().getBooleanExtra(ARG_SHOW_HIDDEN, true);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.file_picker_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entry = entries.get(position);
                if (entry.isDirectory()) {
                    open(entry);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, entry.getPath()));
                    finish();
                }
            }
        });
        start = Environment.getExternalStorageDirectory();
        open(start);
    }

    private void open(File dir) {
        folder = dir;
        entries.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!showHidden && file.getName().startsWith(".")) {
                    continue;
                }
                if (file.isDirectory() || filter == null || filter.matcher(file.getName()).matches()) {
                    entries.add(file);
                }
            }
        }
        // Folders first, then files, each by name.
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                if (x.isDirectory() != y.isDirectory()) {
                    return x.isDirectory() ? -1 : 1;
                }
                return x.getName().compareToIgnoreCase(y.getName());
            }
        });
        adapter.clear();
        for (File entry : entries) {
            adapter.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        }
        ((TextView) findViewById(R.id.file_picker_folder)).setText(dir.getPath());
    }

    @Override
    public void onBackPressed() {
        if (!folder.equals(start) && folder.getParentFile() != null) {
            open(folder.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
