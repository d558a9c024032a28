/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase.jobdispatcher, not
 * served). The real driver schedules through Google Play services; this replacement hands jobs to
 * Android's JobScheduler instead, so it only carries the context to schedule with.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
