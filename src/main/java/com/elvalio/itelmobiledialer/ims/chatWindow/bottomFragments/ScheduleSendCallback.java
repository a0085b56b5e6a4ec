/*
 * Receives the date and repeat choice from the date-time picker. It schedules the fragment's
 * recording file to be sent at that time, given in epoch milliseconds. It then asks the
 * controller, if one is set, to hide the bottom fragments.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.DateTimeListener;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;

import java.util.Date;

final class ScheduleSendCallback implements DateTimeListener {

    final ScheduleSendListener scheduler;

    ScheduleSendCallback(ScheduleSendListener scheduleSendListener) {
        this.scheduler = scheduleSendListener;
    }

    @Override
    public final void onDateChanged(Date date, boolean repeat) {
        MessageSender.getInstance().scheduleFile(scheduler.fragment.filePath, date.getTime(), repeat);
        if (scheduler.fragment.controller != null) {
            scheduler.fragment.controller.handleRequest(Controllable.RequestType.HideBottomFragments);
        }
    }
}
