/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, a crash-report service): its log
 * goes to the device log here.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
