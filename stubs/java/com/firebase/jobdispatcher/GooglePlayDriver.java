// Stand-in for firebase-jobdispatcher's GooglePlayDriver: runs the job's JobService in this
// process when its execution window opens (Handler postDelayed on the main looper).
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class GooglePlayDriver {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Returns 0 once the job is queued, 1 when it has no service to run. */
    int schedule(Job job) {
        if (job.getService() == null) {
            return 1;
        }
        long delay = job.getTrigger() instanceof JobTrigger.ExecutionWindowTrigger
                ? ((JobTrigger.ExecutionWindowTrigger) job.getTrigger()).getWindowStart() * 1000L : 0;
        handler.postDelayed(() -> {
            try {
                JobService service = job.getService().getDeclaredConstructor().newInstance();
                service.start(context, job);
            } catch (ReflectiveOperationException e) {
                Log.e("GooglePlayDriver", "cannot start " + job.getService(), e);
            }
        }, delay);
        return 0;
    }
}
