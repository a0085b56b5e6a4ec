/*
 * Raises SplashScreenActivity's progressCounter as SignalBroadcaster load signals arrive: 30 for
 * contacts, 20 for call log and 20 for SMS. Keys are checked in that order, and only the first
 * match in an intent counts. One of each adds 70, short of the 100 that SplashProgressTask waits
 * for, so the splash ends on its 2000 limit unless signals repeat.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.util.SignalBroadcaster;

final class SplashSignalReceiver extends BroadcastReceiver
{
    final SplashScreenActivity activity;
    
    SplashSignalReceiver(SplashScreenActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        
        if (extras != null) {
            if (extras.containsKey(SignalBroadcaster.SignalType.CONTACT_LOADED.toString())) {
                this.activity.logger.log("CONTACT_RELOAD");
                
                this.activity.progressCounter = this.activity.progressCounter + 30;
                return;
            }

            if (extras.containsKey(SignalBroadcaster.SignalType.CALL_LOG_LOADED.toString())) {
                this.activity.logger.log("CALL_LOG_LOADED");
                
                this.activity.progressCounter = this.activity.progressCounter + 20;
                return;
            }

            if (extras.containsKey(SignalBroadcaster.SignalType.SMS_LOADED.toString())) {
                this.activity.logger.log("SMS_LOADED");
                
                this.activity.progressCounter = this.activity.progressCounter + 20;
            }
        }
    }
}
