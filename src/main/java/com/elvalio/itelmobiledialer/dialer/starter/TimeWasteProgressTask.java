/*
 * Timer task that adds 1000 to progressLimit on each run. Once progressCount reaches 100 or
 * progressLimit reaches 20000, it cancels itself and opens the root activity, so it waits twenty
 * runs at most.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import java.util.TimerTask;

final class TimeWasteProgressTask extends TimerTask
{
    final TimeWasteActivity activity;
    
    TimeWasteProgressTask(TimeWasteActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        this.activity.progressLimit = this.activity.progressLimit + 1000;
        
        this.activity.logger.log("time past = " + this.activity.progressLimit);
        
        if (this.activity.progressCount >= 100 || this.activity.progressLimit >= 20000) {
            this.cancel();
            this.activity.openRootActivity();
        }
    }
}
