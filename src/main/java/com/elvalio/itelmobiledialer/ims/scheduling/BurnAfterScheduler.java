package com.elvalio.itelmobiledialer.ims.scheduling;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.BurnEntry;
import com.elvalio.itelmobiledialer.service.burn.BurnMessageHelper;
import com.elvalio.pbxdialer.R;

/**
 * Records a burn-after timer for a session in the database and hands it to the burn thread;
 * BurnEntry carries the timer data.
 */
public final class BurnAfterScheduler
{
    public static void schedule(String sessionId, long timeInSec, Context context, String destination, boolean isGroup, int lastMessageId)
    {
        // Zero or negative durations write no entry.
        if (timeInSec <= 0)
        {
            return;
        }
        BurnEntry tempSession = new BurnEntry();
        {
            String timeInSecString = String.valueOf(timeInSec);
            tempSession.callerId = sessionId;
            tempSession.number = destination;
            // Expiry in epoch milliseconds, e.g. 30 s from now is now + 30000.
            tempSession.timestamp = System.currentTimeMillis() + timeInSec * 1000;
            tempSession.messageType = lastMessageId;
            String[] burnTimeArray = context.getResources().getStringArray(R.array.burn_time_display_value);
            // search outward from the middle of the int range, in both directions, for the matching display value
            for (int i = 0; i < burnTimeArray.length; i++)
            {
                // Integer.MAX_VALUE / 2 is 1073741823; the position modulo the array length picks
                // the entry, so timerIndex stores the large position, not the slot. If nothing
                // matches, timerIndex is not set here.
                int lowerPosition = Integer.MAX_VALUE / 2 - i;
                if (burnTimeArray[lowerPosition % burnTimeArray.length].equals(timeInSecString))
                {
                    tempSession.timerIndex = lowerPosition;
                    break;
                }
                int upperPosition = Integer.MAX_VALUE / 2 + i;
                if (burnTimeArray[upperPosition % burnTimeArray.length].equals(timeInSecString))
                {
                    tempSession.timerIndex = upperPosition;
                    break;
                }
            }
            // burnTime stores the duration in seconds.
            tempSession.burnTime = Integer.parseInt(timeInSecString);
            tempSession.entryType = isGroup ? 1 : 0;
            DataHelper.getInstance(context).insertBurnTimerEntry(tempSession);
            // Hands the entry to the running burn thread, which only reads the table at start.
            BurnMessageHelper.addEntry(tempSession);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BURN_TIMER_CHANGE_ACTION"));
            Log.e("burnafter", " " + timeInSecString + " exact Time: " + tempSession.timestamp);
        }
    }
}
