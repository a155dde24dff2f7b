/*
 * Stand-in for MaterialFilePicker's builder (com.nbsp.materialfilepicker, obfuscated a_2): opens
 * FilePickerActivity for a result. Field a is the pattern a file's name must match, field b the title.
 */
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

public class a_2 {
    public Pattern a;
    public String b;
    private Activity activity;
    private int requestCode;
    private boolean showHidden = true;

    public a_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The chosen file comes back to request code 1. */
    public a_2 a() {
        requestCode = 1;
        return this;
    }

    /** Names that start with a dot are not listed. */
    public a_2 b() {
        showHidden = false;
        return this;
    }

    /** Opens the picker. */
    public void c() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_FILTER, a);
        intent.putExtra(FilePickerActivity.ARG_TITLE, b);
        intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, showHidden);
        activity.startActivityForResult(intent, requestCode);
    }
}
