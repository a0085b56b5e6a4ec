// Stand-in for firebase-jobdispatcher's JobTrigger.
package com.firebase.jobdispatcher;

public class JobTrigger {
    JobTrigger() {
    }

    public static final class ExecutionWindowTrigger extends JobTrigger {
        private final int windowStart;
        private final int windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() {
            return windowStart;
        }

        public int getWindowEnd() {
            return windowEnd;
        }
    }
}
