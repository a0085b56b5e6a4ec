/*
 * Click handler that stops playback if it is running, then returns the activity's file path as the
 * resultFilePath extra with RESULT_OK and finishes the activity.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ResultOkClickListener implements View.OnClickListener {
    
    final AudioPlayActivity activity;

    ResultOkClickListener(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final View view) {
        if (this.activity.playing) {
            this.activity.audioPlayer.stop();
        }
        final Intent intent = new Intent();
        intent.putExtra("resultFilePath", this.activity.filePath);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
