package com.elvalio.itelmobiledialer.testunit;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Measures how long marked stretches of work take (start to stop per TimerType) and records which
 * self-tests were started; while the harness is enabled both are logged under "TestUnit".
 */
public final class TestTimerTaskManager {
    static final String TAG = "TestUnit";
    static boolean enabled;
    static final List<TestType> startedTests = new ArrayList<>();

    public static final Timer timer = new Timer();

    private TestTimerTaskManager() {
    }

    public static synchronized void startTest(TestType type) {
        startedTests.add(type);
        if (enabled) {
            Log.i(TAG, "test started: " + type);
        }
    }

    /** Start and stop times per timer type. */
    public static final class Timer {
        final Map<TimerType, Long> startTimes = new EnumMap<>(TimerType.class);

        public synchronized void start(TimerType type) {
            startTimes.put(type, SystemClock.elapsedRealtime());
        }

        /** Logs the time since the matching start; a stop without a start is ignored. */
        public synchronized void stop(TimerType type) {
            Long started = startTimes.remove(type);
            if (started != null && enabled) {
                Log.i(TAG, type + " took " + (SystemClock.elapsedRealtime() - started) + " ms");
            }
        }
    }
}
