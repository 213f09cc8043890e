package com.brameno.android.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GCMIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same intent goes on to the service, which reads the message type from it.
        ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        setResultCode(Activity.RESULT_OK);
    }
}
