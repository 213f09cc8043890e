/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.EasyTracker): nothing is
 * sent; each screen start and stop goes to the device log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    private static final String TAG = EasyTracker.class.getSimpleName();

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.v(TAG, "activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.v(TAG, "activityStop " + activity.getClass().getName());
    }
}
