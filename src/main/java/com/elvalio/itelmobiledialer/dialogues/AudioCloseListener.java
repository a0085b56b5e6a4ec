/*
 * Close handler for AudioPlayActivity: stops the player only while the activity's playing flag is
 * set, then reports RESULT_CANCELED with an empty intent and finishes.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class AudioCloseListener implements View.OnClickListener {
    final AudioPlayActivity activity;

    AudioCloseListener(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.playing) {
            activity.audioPlayer.stop();
        }

        Intent SendIntent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, SendIntent);
        activity.finish();
    }
}
