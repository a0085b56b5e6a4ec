package com.elvalio.itelmobiledialer.testunit;

import android.util.Log;

/**
 * Lifecycle of the timing harness, run by the application at start: prepare clears what an
 * earlier run recorded, configure enables logging, start logs that the harness runs.
 */
public final class TestUnits {
    private TestUnits() {
    }

    public static void prepare() {
        synchronized (TestTimerTaskManager.class) {
            TestTimerTaskManager.startedTests.clear();
        }
        synchronized (TestTimerTaskManager.timer) {
            TestTimerTaskManager.timer.startTimes.clear();
        }
    }

    public static void configure() {
        TestTimerTaskManager.enabled = true;
    }

    public static void start() {
        Log.i(TestTimerTaskManager.TAG, "harness started");
    }
}
