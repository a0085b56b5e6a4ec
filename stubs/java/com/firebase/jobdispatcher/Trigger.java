// Stand-in for firebase-jobdispatcher's Trigger factory.
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final JobTrigger NOW = new JobTrigger.ExecutionWindowTrigger(0, 30);

    private Trigger() {
    }

    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
    }
}
