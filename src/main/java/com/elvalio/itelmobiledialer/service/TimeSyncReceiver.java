/*
 * On every broadcast it receives, measures the device clock's offset against network time on a new
 * thread. If the network is connected and the offset is positive, it stores the offset in
 * UserSession and logs it.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.FileLogger;

final class TimeSyncReceiver extends BroadcastReceiver {

    final DialerService service;

    TimeSyncReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new Thread(() -> syncNetworkTime()).start();
    }

    private void syncNetworkTime() {
        if (DialerUtils.isNetworkConnected(service)) {
            long timeDiff = DialerUtils.getNtpOffset();
            // A zero or negative offset leaves the stored adjustment unchanged.
            if (timeDiff > 0) {
                UserSession.setTimeAdjustment(timeDiff);
                FileLogger.error("SntpClient", "Time difference: " + UserSession.getTimeAdjustment());
            }
        }
    }
}
