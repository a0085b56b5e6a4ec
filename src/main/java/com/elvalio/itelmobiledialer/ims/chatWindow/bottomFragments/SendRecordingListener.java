/*
 * Sends the recorded file at once through the shared MessageSender when a file path is set, then
 * asks the controller, if there is one, to hide the bottom fragments. With no path the click does
 * nothing.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;

final class SendRecordingListener implements View.OnClickListener {
    final SoundRecorderFragment fragment;

    SendRecordingListener(SoundRecorderFragment soundRecorderFragment) {
        this.fragment = soundRecorderFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.filePath != null) {
            MessageSender.getInstance().sendFile(fragment.filePath);
            if (fragment.controller != null) {
                fragment.controller.handleRequest(Controllable.RequestType.HideBottomFragments);
            }
        }
    }
}
