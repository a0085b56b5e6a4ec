/*
 * Process-wide singleton that drives the retry loop. A Handler runs RetryRunnable, whose tasks
 * refresh the failed counts; those counts set the priority, and the priority sets the loop's
 * delay.
 */
package com.elvalio.itelmobiledialer.ims.message.retry;

import android.content.Context;
import android.os.Handler;

import com.elvalio.itelmobiledialer.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class RetryScheduler
    {
        public final String tag = "MultipartViaFileRetry";
        Handler handler;

        Runnable retryTask;

        Context context;
        // 1 = high (short retry interval), 0 = normal
        AtomicInteger priority;

        AtomicInteger groupFailedCount;
        AtomicInteger imFailedCount;

        private RetryScheduler(Context context)
        {

            retryTask = new RetryRunnable(this);
            // Application context, so the singleton does not keep an activity alive.
            this.context = context.getApplicationContext();
            // The Handler binds to the looper of the thread that first calls getInstance.
            handler = new Handler();


            // Starts high, so the first round reposts after 10 seconds.
            priority = new AtomicInteger(1);
            groupFailedCount = new AtomicInteger(0);
            imFailedCount = new AtomicInteger(0);
        }

        private void setPriority(int newPriority){
            priority.set(newPriority);
            Logger.d(this.tag, "Retry priority hase set to: " + (newPriority == 1 ? "High" : "Normal"));
        }

        static RetryScheduler instance = null;
        public static RetryScheduler getInstance(Context context){
            // Later calls reuse the first instance and ignore their context argument.
            if(instance == null){
                instance = new RetryScheduler(context);
            }

            return instance;
        }

        public void scheduleRetry(){

            // Removing first leaves only one pending run, 3 seconds out.
            handler.removeCallbacks(retryTask);
            handler.postDelayed(retryTask, 3000);
        }

        public void retryNow(){
            handler.removeCallbacks(retryTask);
            handler.postDelayed(retryTask, 1);
        }

        void updatePriority(){
            int oldPriority = priority.get();

            // For example, im 2 and group 0 give high, and both 0 give normal. Going from high to
            // normal leaves the already posted run on its delay.
            if(groupFailedCount.get() == 0 && imFailedCount.get() == 0){
                setPriority(0);
            }
            else {
                setPriority(1);
            }

            // Switching from normal to high priority brings the next retry forward.
            if(oldPriority == 0 && priority.get() == 1){
                handler.removeCallbacks(retryTask);
                handler.postDelayed(retryTask, 5000);
            }
        }
    }
