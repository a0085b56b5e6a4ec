/*
 * Opens the date-time picker for a scheduled send, but only once the fragment has a file path.
 * ScheduleSendCallback handles the picked date.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.dateTime.DateTimePicker;

final class ScheduleSendListener implements View.OnClickListener {
    final SoundRecorderFragment fragment;

    ScheduleSendListener(SoundRecorderFragment soundRecorderFragment) {
        this.fragment = soundRecorderFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.filePath != null) {
            DateTimePicker.show(new ScheduleSendCallback(this));
        }
    }
}
