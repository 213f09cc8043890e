/*
 * Handles incoming push messages on the IntentService worker thread: onHandleIntent checks that
 * the intent has extras and is a regular message, then sendNotification extracts the text. If an
 * activity is visible, the text goes to the Notifier on the main thread; otherwise a system
 * notification is built from the custom_data type, whose NotificationType entry supplies the
 * title, the ID and the activity to open. The wake lock from the broadcast receiver is released
 * after handling, whichever branch ran.
 */
package com.brameno.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brameno.android.KarmaApplication;
import com.brameno.android.R;
import com.brameno.android.ui.activities.DesktopActivity;
import com.brameno.android.ui.events.GCMNotificationEvent;
import com.brameno.android.updaters.Notifier;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {

    private static final String TAG = GCMIntentService.class.getCanonicalName();

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    //Method called upon receipt of a push message
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        // Messages without extras, or of any type other than MESSAGE, are dropped silently but
        // still reach the wake lock release below.
        if (!extras.isEmpty()) { //has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                //normal downstream message
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Forward the message to the visible activity, or otherwise post it as a notification.
    private void sendNotification(Bundle bundle) {
        final NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // The alert may be a JSON object with a body field or plain text: {"body":"Hi"} yields Hi,
        // while plain Hi, or a missing alert, falls back to the alert itself.
        final String alert = bundle.getString("alert");
        String body;
        try {
            body = (new JSONObject(alert)).getString("body");
        } catch (JSONException | NullPointerException e) {
            body = alert;
        }

        final String finalMessage = body;
        // Posting through a Handler on the main looper makes the Notifier receive the event on the
        // main thread rather than on this worker thread.
        if (KarmaApplication.isActivityVisible()) {
            Handler mainHandler = new Handler(this.getMainLooper());
            Runnable goActivity = new Runnable() {
                @Override
                public void run() {
                    Notifier.getInstance().post(new GCMNotificationEvent(finalMessage));
                }
            };
            mainHandler.post(goActivity);
        } else {
            try {
                // Without custom_data no notification is shown. The type is upper-cased to match a
                // constant: {"type":"low_battery"} picks LOW_BATTERY with ID 3; an unknown type
                // makes valueOf throw, which is caught below.
                if (bundle.getString("custom_data") != null) {
                    NotificationType data = NotificationType.valueOf(new JSONObject(bundle.getString("custom_data")).getString("type").toUpperCase());
                    Log.i(TAG, bundle.getString("custom_data"));
                    Intent targetIntent = new Intent(this, data.activityClass);
                    targetIntent.putExtra("fragment", data.notificationID);
                    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent of this type, so
                    // the new "fragment" extra is used.
                    final PendingIntent contentIntent = PendingIntent.getActivity(this,
                            data.notificationID, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    final Notification notification = new NotificationCompat.Builder(this)
                            .setContentTitle(data.title)
                            .setContentText(body)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setSmallIcon(R.drawable.ic_stat_notify)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .build();

                    // Using the type's ID here means a new message of the same type replaces the
                    // earlier notification instead of stacking.
                    mNotificationManager.notify(data.notificationID, notification);
                }

            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the type in custom_data to a title, an ID used as both PendingIntent request code and
     * notification ID, and the activity to launch; GENERIC and PROMPTED have empty titles.
     */
    private enum NotificationType {
        BALANCE("Refill now", 1, DesktopActivity.class),
        GUEST_JOINS("Someone joined", 2, DesktopActivity.class),
        LOW_BATTERY("Recharge now", 3, DesktopActivity.class),
        GENERIC("",4, DesktopActivity.class),
        PROMPTED("",5, DesktopActivity.class)
        ;
        public final String title;
        public final int notificationID;
        private final Class activityClass;

        NotificationType(String title, int notificationID, Class activityClass) {
            this.title = title;
            this.notificationID = notificationID;
            this.activityClass = activityClass;
        }
    }

}
