/*
 * Date-time picker callback for contact sharing: it schedules the held file by its absolute path
 * at the chosen time in epoch milliseconds, passing the picker's time-precision flag unchanged.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.DateTimeListener;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;

import java.io.File;
import java.util.Date;

final class ContactShareFileCallback implements DateTimeListener {

    final ContactShareActivity activity;
    final File file;

    ContactShareFileCallback(ContactShareActivity activity, File file){
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onDateChanged( Date dateTime, boolean timePrecision)
    {
        MessageSender.getInstance().scheduleFile( file.getAbsolutePath(), dateTime.getTime(), timePrecision);
    }
}
