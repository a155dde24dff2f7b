/*
 * Builds an explicit intent that opens the audio playing activity, without extras or flags.
 */
package com.app.mp3allinone.audioeditor.utils;

import android.content.Context;
import android.content.Intent;

import com.app.mp3allinone.audioeditor.activity.MP_ALL_AudioPlayingActivity;

public final class IntentFactory {
    public static Intent createPlayerIntent(Context context) {
        return new Intent(context, MP_ALL_AudioPlayingActivity.class);

    }
}
