/*
 * Stores a file-transfer retry entry due five minutes later, and resends the last stored message
 * for a friend. scheduleFileRetry only writes a database row. resend reads the message for a
 * friend number from the given DataHelper and chooses how to send it from its status.
 */
package com.elvalio.itelmobiledialer.ims.scheduling;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.FileRetryEntry;
import com.elvalio.itelmobiledialer.ims.helper.FutureMessageSender;
import com.elvalio.itelmobiledialer.ims.helper.ImMessage;
import com.elvalio.itelmobiledialer.ims.messaging.ImMessageSender;

public final class RetryScheduler
{
    public static void scheduleFileRetry(String filepath, Context context, String friendNumber, boolean isGroupMessage, int chunkSize)
    {
        FileRetryEntry tempfile = new FileRetryEntry();
        {
            // The retry delay is fixed at 300 seconds. retryTime holds the due time, now + 300000
            // ms, and retryTimeGap the delay in seconds.
            String timeinSecString = String.valueOf("300");
            // callerId holds the file path and retryCount holds the chunk size, so code reading
            // FileRetryEntry has to read these fields that way.
            tempfile.callerId = filepath;
            tempfile.number = friendNumber;
            tempfile.retryTime = System.currentTimeMillis() + (5 * 60 * 1000);
            tempfile.retryTimeGap = Integer.parseInt(timeinSecString);
            // messageType is 1 for a group and 0 for a one-to-one chat.
            tempfile.messageType = (isGroupMessage ? (short) 1 : (short) 0);
            tempfile.retryCount = chunkSize;
            DataHelper.getInstance(context).insertRetryEntry(tempfile);
            Log.e("fileretry", " " + timeinSecString + " exact Time: " + tempfile.retryTime + " type: " + tempfile.messageType);
        }
    }

    public static void resend(Context context, DataHelper dataHelper, String friendNumber, boolean isGroupMessage, String myCallerId)
    {
        ImMessage imMessage = dataHelper.getMessageByCaller(friendNumber, isGroupMessage);

        // Status 3 goes through FutureMessageSender and any other status through ImMessageSender;
        // a null message sends nothing.
        if (imMessage != null && imMessage.getStatus() == 3)
        {
            FutureMessageSender sender = new FutureMessageSender();

            // A scheduled time still ahead of now is kept, so a message due in one hour is
            // scheduled again for that time; a scheduled time of zero or in the past sends the
            // message at once.
            if (imMessage.getScheduledTime() > 0 && imMessage.getScheduledTime() > System.currentTimeMillis())
                sender.scheduleMessage(context, imMessage.getContent(), myCallerId, isGroupMessage, imMessage.getScheduledTime(), friendNumber);
            else
                sender.sendMessage(context, imMessage.getContent(), myCallerId, isGroupMessage, friendNumber);
        }
        else if (imMessage != null)
        {
            new ImMessageSender(context).sendMessage(friendNumber, imMessage.getContent(), myCallerId, isGroupMessage, myCallerId);
        }
    }
}
