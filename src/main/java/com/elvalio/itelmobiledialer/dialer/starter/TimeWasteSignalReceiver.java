/*
 * Raises TimeWasteActivity's progressCount on SignalBroadcaster load signals: 40 for contacts, 30
 * for call log and 30 for SMS. Keys are checked in that order, and only the first match per intent
 * counts. One signal of each kind adds up to exactly 100, the value at which TimeWasteProgressTask
 * stops waiting and opens the root activity; repeated signals keep adding.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.util.SignalBroadcaster;

final class TimeWasteSignalReceiver extends BroadcastReceiver
{
    final TimeWasteActivity activity;
    
    TimeWasteSignalReceiver(TimeWasteActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        
        if (extras != null) {
            if (extras.containsKey(SignalBroadcaster.SignalType.CONTACT_LOADED.toString())) {
                this.activity.logger.log("CONTACT_RELOADED");
                
                this.activity.progressCount = this.activity.progressCount + 40;
                return;
            }

            if (extras.containsKey(SignalBroadcaster.SignalType.CALL_LOG_LOADED.toString())) {
                this.activity.logger.log("CALL_LOG_LOADED");
                
                this.activity.progressCount = this.activity.progressCount + 30;
                return;
            }

            if (extras.containsKey(SignalBroadcaster.SignalType.SMS_LOADED.toString())) {
                this.activity.logger.log("SMS_LOADED");
                
                this.activity.progressCount = this.activity.progressCount + 30;
            }
        }
    }
}
