/*
 * Receives the date picked for a scheduled message and passes it to MessageSender. A smoke chat,
 * as marked by ActivityTracker, gets a smoke message. Any other chat gets a normal scheduled
 * message with the noon flag.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.DateTimeListener;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.pbxdialer.R;

import java.util.Date;

final class ScheduleCallback implements DateTimeListener {
    final ChatWindowActivity activity;
    final String chatId;

    ScheduleCallback(ChatWindowActivity activity, String chatId) {
        this.activity = activity;
        this.chatId = chatId;
    }

    @Override
    public final void onDateChanged(Date date, boolean isShowNoon) {
        // A time earlier than now shows an error and schedules nothing. A time equal to the
        // current millisecond passes.
        if (date.getTime() < System.currentTimeMillis()) {
            activity.showError(activity.getString(R.string.future_error_message_time));
            return;
        }

        if (ActivityTracker.isSmokeChat) {
            // The smoke path does not use isShowNoon.
            MessageSender.getInstance().scheduleSmokeMessage(chatId, date);
        } else {
            MessageSender.getInstance().scheduleMessage(chatId, date, isShowNoon);
        }
    }
}
