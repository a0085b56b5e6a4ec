/*
 * Click handler that stops the audio player if playback is on, then shows a BurnTimePickerDialog
 * built with the AudioPlayActivity passed as both arguments.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;
import com.elvalio.itelmobiledialer.ims.scheduling.BurnTimePickerDialog;

final class ImsDialogClickListener implements View.OnClickListener {
    
    final AudioPlayActivity activity;

    ImsDialogClickListener(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (this.activity.playing) {
            this.activity.audioPlayer.stop();
        }
        (new BurnTimePickerDialog(this.activity, this.activity)).show();
    }
}
