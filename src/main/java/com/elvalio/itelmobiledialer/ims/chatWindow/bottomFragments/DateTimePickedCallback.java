package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.DateTimeListener;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;

import java.util.Date;

/**
 * Receives the picked date and schedules the confirm dialog's message for that time in the open
 * chat; the Drive panel closes once it is queued.
 */
final class DateTimePickedCallback implements DateTimeListener {

    final ConfirmDialogClickListener listener;

    DateTimePickedCallback(ConfirmDialogClickListener confirmDialogClickListener) {
        this.listener = confirmDialogClickListener;
    }

    @Override
    public final void onDateChanged(Date date, boolean showTime) {
        if (MessageSender.getInstance().scheduleText(ActivityTracker.chatNumber, listener.message, date, showTime)
                && listener.fragment.controller != null) {
            listener.fragment.controller.handleRequest(Controllable.RequestType.HideBottomFragments);
        }
    }
}
