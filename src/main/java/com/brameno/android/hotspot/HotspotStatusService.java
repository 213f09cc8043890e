/*
 * Long-running started service that keeps an MQTT connection to the hotspot alive only while the
 * screen is on, the active network is Wi-Fi and an app activity is visible. It re-checks these on
 * screen, connectivity and activity-visibility events. Status updates travel from
 * MqttClientInterface through HotspotStatusNotifier's bus into onHotspotStatusEvent, which stores
 * them in the static currentHotspotStatus and sends an empty local broadcast, so receivers must
 * read getCurrentHotspotStatus. The first MQTT status marks the hotspot discovered and stops
 * reconnect attempts; any plain status clears discovery. onCreate wires everything up and
 * onDestroy undoes it.
 */
package com.brameno.android.hotspot;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.otto.Subscribe;
import com.brameno.android.BuildConfig;
import com.brameno.android.KarmaApplication;
import com.brameno.android.mqtt.MqttClientInterface;
import com.brameno.android.ui.events.ActivityEvent;
import com.brameno.android.updaters.ActivityNotifier;

public class HotspotStatusService extends Service {

    public static final String ACTION_HOTSPOT_STATUS_CHANGED = "com.brameno.android.action.HOTSPOT_STATUS_CHANGED";

    private static final String TAG = HotspotStatusService.class.getName();

    /**
     * Static so any component can read the latest status without binding; starts as a disconnected
     * placeholder.
     */
    public static HotspotStatus currentHotspotStatus = new HotspotStatus(false);

    /**
     * Guards startUpdating and stopUpdating so repeated screen or activity events connect once and
     * broadcast a reset once.
     */
    private boolean isUpdating = false;

    private MqttClientInterface mqttInterface;

    /**
     * Set by the first MqttStatus received and cleared by any plain status or by onDestroy.
     */
    private static boolean karmaDiscovered = false;

    public static boolean isKarmaDiscovered() {
        return karmaDiscovered;
    }

    private final BroadcastReceiver deviceStateMonitor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A connectivity change publishes a disconnected status, which also clears discovery,
            // before the start-or-stop decision below.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                hotspotStatusDidUpdate(new HotspotStatus(false));
            }
            startOrStopUpdating();
        }
    };

    public HotspotStatusService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HotspotStatusNotifier.getInstance().subscribe(this);
        monitorDeviceState();
        mqttInterface = MqttClientInterface.getInstance();
        final String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The client id is "android" plus the device's ANDROID_ID; getClient throws if it contains
        // anything but letters, digits and spaces.
        mqttInterface.getClient(this, BuildConfig.MQTT_ENDPOINT, "android"+android_id);
        mqttInterface.setConnectionLostCallback(new ConnectionLostCallback());
        ActivityNotifier.getInstance().subscribe(this);
        startUpdating();
    }

    @Subscribe
    public void activityVisible(ActivityEvent event) {
        startOrStopUpdating();
    }

    private void startOrStopUpdating() {
        // All three conditions must hold; otherwise updating stops and MQTT topics are
        // unsubscribed, which does nothing unless the connect flag is set.
        if (isDeviceInteractive(this) && isDeviceConnectedToPotentialKarma(this) && KarmaApplication.isActivityVisible()) {
            startUpdating();
        } else {
            stopUpdating();
            mqttInterface.unsubscribe();
        }
    }

    private void monitorDeviceState() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(deviceStateMonitor, intentFilter);
    }

    private void unmonitorDeviceState() {
        unregisterReceiver(deviceStateMonitor);
        stopUpdating();
    }

    @SuppressWarnings("deprecation")
    private boolean isDeviceInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        // PowerManager.isInteractive exists only from API 20, so KitKat and older fall back to
        // isScreenOn.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return powerManager.isScreenOn();
        } else {
            return powerManager.isInteractive();
        }
    }

    private boolean isDeviceConnectedToPotentialKarma(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network; mobile data and other network types never count.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void startUpdating() {
        if (!isUpdating) {
            // Re-enables the scheduled reconnects that stopUpdating turned off, then starts an
            // asynchronous connect whose result arrives in ConnectListener.
            MqttClientInterface.tryReconnect = true;
            mqttInterface.connect(this);
            isUpdating = true;
        }
    }

    private void stopUpdating() {
        if (isUpdating) {
            isUpdating = false;
            MqttClientInterface.tryReconnect = false;
            // stopUpdating does not disconnect MQTT; it only stops retries and publishes a
            // disconnected placeholder.
            currentHotspotStatus = new HotspotStatus(false);
            sendHotspotStatusBroadcast(currentHotspotStatus);
        }
    }

    @Subscribe
    public void onHotspotStatusEvent(HotspotStatusUpdateEvent event)
    {
        hotspotStatusDidUpdate(event.getHotspotStatus());

    }

    public void hotspotStatusDidUpdate(final HotspotStatus hotspotStatus)
    {
        // On first discovery, stopUpdating runs while isUpdating is still true, so listeners get a
        // disconnected broadcast followed by this status; later MQTT statuses skip the block.
        if(hotspotStatus instanceof MqttClientInterface.MqttStatus) {
            if(!karmaDiscovered) {
                hideNotification();
                stopUpdating();
                karmaDiscovered = true;
            }
        } else {
            karmaDiscovered = false;
            stopForeground(true);
            stopUpdating();
        }
        // Assigned after stopUpdating, which resets it, because listeners of the broadcast read
        // this field.
        currentHotspotStatus = hotspotStatus;

        sendHotspotStatusBroadcast(hotspotStatus);
    }

    private void sendHotspotStatusBroadcast(final HotspotStatus hotspotStatus)
    {
        // The status argument is not attached to the intent.
        Intent broadcastIntent = new Intent(ACTION_HOTSPOT_STATUS_CHANGED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    public static HotspotStatus getCurrentHotspotStatus()
    {
        return currentHotspotStatus;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Listeners see a disconnected status before subscriptions and the receiver are torn down.
        // unmonitorDeviceState also stops updating; then the MQTT client, if connected, is disconnected and released.
        currentHotspotStatus = new HotspotStatus(false);
        sendHotspotStatusBroadcast(currentHotspotStatus);
        karmaDiscovered = false;
        HotspotStatusNotifier.getInstance().unsubscribe(this);
        unmonitorDeviceState();
        mqttInterface.setConnectionLostCallback(null);
        if (mqttInterface.getClientHandle().isConnected()) {
            mqttInterface.disconnect();
        }
        mqttInterface.unregisterClientResources();
        ActivityNotifier.getInstance().unsubscribe(this);
        super.onDestroy();
    }

    private void hideNotification() {
        stopForeground(true);
    }

    /**
     * Invoked by MqttClientInterface after it has already posted a disconnected status; unlike
     * startOrStopUpdating, it does not check activity visibility before reconnecting.
     */
    public class ConnectionLostCallback {

        public void onConnectionLost() {
            currentHotspotStatus = new HotspotStatus(false);
            sendHotspotStatusBroadcast(currentHotspotStatus);
            if (isDeviceInteractive(HotspotStatusService.this) && isDeviceConnectedToPotentialKarma(HotspotStatusService.this)) {
                startUpdating();
            }
        }
    }
}
