// Stand-in for firebase-jobdispatcher's JobService; GooglePlayDriver starts it in-process.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public boolean onStopJob(JobParameters job) {
        return false;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
    }

    final void start(Context base, JobParameters job) {
        attachBaseContext(base);
        onCreate();
        onStartJob(job);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
