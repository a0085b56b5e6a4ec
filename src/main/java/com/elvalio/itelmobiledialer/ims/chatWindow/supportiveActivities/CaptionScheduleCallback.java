/*
 * Receives the date and time picked after the caption schedule button. It schedules every caption
 * item with its file path, its caption and the chosen time in epoch milliseconds, then closes the
 * caption screen.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;

import java.util.Date;

final class CaptionScheduleCallback implements com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.DateTimeListener {
    final CaptionScheduleListener listener;

    CaptionScheduleCallback(CaptionScheduleListener listener){
        this.listener = listener;
    }

    @Override
    public final void onDateChanged(Date dateTime, boolean timePrecision) {
        for (CaptionSetterActivity.CaptionItem t : this.listener.activity.captionItems) {
            MessageSender.getInstance().scheduleFileWithCaption(t.filePath, t.caption, dateTime.getTime(), timePrecision);
        }

        this.listener.activity.finish();

    }
}
