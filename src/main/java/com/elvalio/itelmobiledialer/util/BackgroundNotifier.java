/*
 * Runs as the delayed check posted by ActivityLifecycleTracker.onActivityPaused: it broadcasts the
 * dialer's pause request and marks the tracker as having been in the background.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Intent;
import android.util.Log;

final class BackgroundNotifier implements Runnable {
    final ActivityLifecycleTracker tracker;

    BackgroundNotifier(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        // The count is read again here because an activity may have resumed during the delay; in
        // that case nothing is sent.
        if (tracker.resumedActivityCount == 0) {
            Log.d(tracker.logTag, "App in Background");
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("PAUSE_REGISTER_UNREGISTER_DIALER", "PAUSE_REGISTER_UNREGISTER_DIALER");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(tracker.currentContext).sendBroadcast(intent);
            tracker.wasInBackground = true;
        }
    }
}
