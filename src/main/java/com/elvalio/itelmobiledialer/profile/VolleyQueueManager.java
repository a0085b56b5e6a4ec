/*
 * Shares one Volley RequestQueue through a lazily created singleton. getInstance is synchronized,
 * so only the first caller builds the instance, and that caller's context is kept in a static
 * field. The queue is created from that context's application context, which outlives any single
 * activity, and addToQueue hands each request to that one queue.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class VolleyQueueManager
    {
        private static VolleyQueueManager instance;
        private static Context appContext;
        private RequestQueue requestQueue;

        private VolleyQueueManager(Context context)
        {
            appContext = context;
            requestQueue = obtainQueue();
        }

        public static synchronized VolleyQueueManager getInstance(Context activity)
        {
            if (instance == null)
            {
                instance = new VolleyQueueManager(activity);
            }
            return instance;
        }

        private RequestQueue obtainQueue()
        {
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
            }
            return requestQueue;
        }

        public final <T> void addToQueue(Request<T> request)
        {
            obtainQueue().add(request);
        }
    }
