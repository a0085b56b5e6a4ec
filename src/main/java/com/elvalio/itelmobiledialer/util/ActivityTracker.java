package com.elvalio.itelmobiledialer.util;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Static record of whether one of the app's screens is in front, kept by the screens' resume and
 * leave calls (the several names are the forms the screens call), and whether the dialer service
 * has reported itself ready. Also holds the start time of the running video packetizer.
 */
public final class ActivityTracker {
    private static volatile boolean activityVisible;
    public static volatile long packetizerStartTime;

    private ActivityTracker() {
    }

    /** True once the dialer service has signalled that it is ready. */
    public static boolean isDialerReady() {
        return DialerService.dialerReady;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void onActivityResumed() {
        activityResumed();
    }

    public static void markResumed() {
        activityResumed();
    }

    public static void track() {
        activityResumed();
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void onActivityPaused() {
        activityPaused();
    }

    public static void activityLeft() {
        activityPaused();
    }

    public static void onAppLeaving() {
        activityPaused();
    }

    public static void onAppLeft() {
        activityPaused();
    }

    public static void onUserLeave() {
        activityPaused();
    }

    public static void onUserLeaving() {
        activityPaused();
    }
}
