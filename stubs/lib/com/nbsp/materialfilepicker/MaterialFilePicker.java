/*
 * Stand-in for MaterialFilePicker's builder (com.nbsp.materialfilepicker.MaterialFilePicker): opens
 * FilePickerActivity for a result. Field fileFilter is the pattern a file's name must match, field title the
 * title.
 */
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

public class MaterialFilePicker {
    /**
     * Set directly here; the library takes the filter and title through withFilter and withTitle.
     */
    public Pattern fileFilter;
    public String title;
    private Activity activity;
    private int requestCode;
    private boolean showHidden = true;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The chosen file comes back to this request code. */
    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Whether names that start with a dot are listed. */
    public MaterialFilePicker withHiddenFiles(boolean show) {
        showHidden = show;
        return this;
    }

    /** Opens the picker. */
    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_FILTER, fileFilter);
        intent.putExtra(FilePickerActivity.ARG_TITLE, title);
        intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, showHidden);
        activity.startActivityForResult(intent, requestCode);
    }
}
