/*
 * One retry round: starts both failed-count tasks, then reposts itself, 10 seconds later at high
 * priority or 60 seconds at normal.
 */
package com.elvalio.itelmobiledialer.ims.message.retry;

final class RetryRunnable implements Runnable {
    final public void run()
    {
        new ImFailedCountTask(scheduler.context).execute(new String[0]);
        new GroupFailedCountTask(scheduler.context).execute(new String[0]);

        RetryScheduler retry = RetryScheduler.getInstance(scheduler.context);
        // execute does not wait for the tasks, so this delay uses the priority current now.
        retry.handler.postDelayed(retry.retryTask, retry.priority.get() == 1 ? 10000 : 60000);
    }

    final RetryScheduler scheduler;

    RetryRunnable(RetryScheduler scheduler){
        this.scheduler = scheduler;
    }

}
