/*
 * Timer task that adds 1000 to maxProgress on each run. Once progressCounter reaches 100 or
 * maxProgress reaches 2000, it cancels itself and opens the next screen, so this happens by its
 * second run at most.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import java.util.TimerTask;

final class SplashProgressTask extends TimerTask
{
    final SplashScreenActivity activity;
    
    SplashProgressTask(SplashScreenActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        this.activity.maxProgress = this.activity.maxProgress + 1000;
        
        this.activity.logger.log("time past = " + this.activity.maxProgress);
        
        if (this.activity.progressCounter >= 100 || this.activity.maxProgress >= 2000) {
            this.cancel();
            this.activity.openNextScreen();
        }
    }
}
