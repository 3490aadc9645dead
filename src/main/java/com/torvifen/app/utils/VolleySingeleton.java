/*
 * Creates one shared Volley request queue on first use and lets callers add requests to it.
 */
package com.torvifen.app.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue that every screen sends its requests through.
 */
public class VolleySingeleton {

    private static VolleySingeleton mInstance;
    private RequestQueue requestQueue;

    private VolleySingeleton(Context context) {
        // The application context keeps the long-lived queue from holding on to the screen that
        // created it; only the first caller's context is ever used.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized, so two threads asking at the same time cannot create two queues.
     */
    public static synchronized VolleySingeleton getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingeleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQue(Request<T> request) {
        requestQueue.add(request);
    }
}
