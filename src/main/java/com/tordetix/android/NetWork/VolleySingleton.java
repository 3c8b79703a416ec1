/*
 * Creates one Volley RequestQueue on the first getInstance call and returns that same queue
 * afterwards; synchronized stops two threads from building two queues.
 */
package com.tordetix.android.NetWork;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one request queue that all screens share.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        // Built on the application context so the queue never holds on to the activity that first
        // asked for it.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
