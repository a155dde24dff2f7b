/*
 * Positive button of the cancel-recording dialog: it stops RecordingService, deletes the file at
 * RecordingService.outputFilePath if one exists, and finishes the recorder activity.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.app.mp3allinone.audioeditor.RecordingService;

import java.io.File;

final class DeleteRecordingListener implements DialogInterface.OnClickListener {
    final RecorderFragment fragment;
    final AlertDialog dialog;

    DeleteRecordingListener(RecorderFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().stopService(new Intent(fragment.activity, RecordingService.class));
        final File outputFile = new File(RecordingService.outputFilePath);
        // When no file exists at that path, deletion is skipped and the activity still finishes.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // this.dialog is the AlertDialog given to the constructor, not the DialogInterface this
        // callback receives.
        this.dialog.dismiss();
        fragment.activity.finish();
    }
}
