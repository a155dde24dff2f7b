/*
 * Negative button of the cancel-recording dialog: it only dismisses the dialog, leaving the
 * recording and the activity running.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class DismissListener implements DialogInterface.OnClickListener {
    final RecorderFragment fragment;
    final AlertDialog dialog;

    DismissListener(RecorderFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
