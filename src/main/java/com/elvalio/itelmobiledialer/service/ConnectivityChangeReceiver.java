/*
 * Reacts to connectivity-change broadcasts for the dialer service. Once the service has a
 * signalling object, it starts two background jobs: a new thread measures the clock offset against
 * network time, and a ConnectivityRestartTask refreshes the signalling connection. onReceive
 * itself returns at once.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.FileLogger;

final class ConnectivityChangeReceiver extends BroadcastReceiver {

    final DialerService service;

    ConnectivityChangeReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Both jobs wait until the service has created its signalling object; broadcasts
            // before that are ignored.
            if (service.signalling != null) {
                new Thread(() -> syncNetworkTime()).start();
                new ConnectivityRestartTask(this).execute();
            }
        }
    }

    private void syncNetworkTime() {
        if(DialerUtils.isNetworkConnected(service)){
            long timeDiff = DialerUtils.getNtpOffset();
            // Only a positive offset is stored, so a zero or negative result leaves the earlier
            // adjustment in place.
            if (timeDiff >0 ){
                UserSession.setTimeAdjustment(timeDiff);
                FileLogger.error("SntpClient", "Time difference: " + UserSession.getTimeAdjustment() );
            }
        }
    }
}
