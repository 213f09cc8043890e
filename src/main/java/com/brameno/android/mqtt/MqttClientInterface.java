/*
 * Singleton that owns the Paho Android MQTT client, connects to the broker, turns messages on the
 * hotspot's status topics into one shared MqttStatus and posts it through HotspotStatusNotifier.
 * getClient must run before connect, which the service does in onCreate. Failed connects are
 * retried after a one-second delay through a single-thread scheduler while tryReconnect is true. A
 * lost connection resets the accumulated status, posts it and hands control to the service's
 * ConnectionLostCallback. The service switches the static tryReconnect flag as it starts and stops
 * updating.
 */
package com.brameno.android.mqtt;

import android.content.Context;
import android.util.Log;
import org.eclipse.paho.android.service.MqttAndroidClient;

import com.brameno.android.hotspot.HotspotStatus;
import com.brameno.android.hotspot.HotspotStatusNotifier;
import com.brameno.android.hotspot.HotspotStatusService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttClientInterface implements MqttCallback {

    private static MqttClientInterface ourInstance = new MqttClientInterface();
    private static final String TAG = "MqttClientInterface";
    private Context ctx;

    /**
     * Shared by all retries; a retry's connect call runs on this thread rather than the caller's.
     */
    private static ScheduledExecutorService mqttScheduler = Executors.newSingleThreadScheduledExecutor();
    public static boolean tryReconnect = true;

    /**
     * Inner class, so it can only be built from an MqttClientInterface instance. It keeps its own
     * signal strength, client count, SSID and device id instead of the WAN and Wi-Fi objects,
     * while battery, charging, network and online go to inherited fields.
     */
    public class MqttStatus extends HotspotStatus {

        /**
         * Set from the "connected" topic; separate from the inherited online flag, which
         * messageArrived sets only on discovery.
         */
        boolean connected;
        private String[] sessions;
        double signalStrength = 0;
        int numberOfClients = 0;
        String ssid = "";
        String deviceID = "";


        public MqttStatus(boolean isConnected){
            super(isConnected);
        }
        public void setSsid(String ss){
            ssid = ss;
        }
        public void setBatteryPower(double bp){
            battery_level = bp;
        }
        public void setSignalStrength(double ss){
            signalStrength = ss;
        }

        public void setNumberOfClients(int noc){
            numberOfClients = noc;
        }

        public void setDeviceID(String dID){
            deviceID = dID;
        }

        public void setCharging(boolean c){
            charging = c;
        }

        public void setConnected(boolean c){
            connected = c;
        }

        public void setSessions(String[] ss){
            sessions = ss;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        @Override
        public double getBatteryPower() {
            return battery_level;
        }

        @Override
        public double getSignalStrength(){
            return signalStrength;
        }

        @Override
        public int getNumberOfClients(){
            return numberOfClients;
        }

        @Override
        public String getNetwork(){
            return network;
        }

        @Override
        public String getDeviceID(){
            return deviceID;
        }

        public String getSsid(){
            return ssid;
        }

        public String[] getSessions() {
            return sessions;
        }

        public boolean getConnected(){
            return connected;
        }
    }

    /**
     * Every message mutates and reposts this one instance, so subscribers hold a reference whose
     * contents keep changing; it is replaced only when the connection is lost.
     */
    private MqttStatus currentStatus = new MqttStatus(false);

    private MqttAndroidClient client;

    private HotspotStatusService.ConnectionLostCallback callback;

    private MqttClientInterface() {
    }

    private Runnable task = new Runnable() {

        @Override
        public void run() {
            connect(ctx);
        }
    };

    public void scheduleNextRequest() {
        if (tryReconnect) {
            // Runs connect one second later with the context from the previous connect call; does
            // nothing once the service has cleared tryReconnect.
            mqttScheduler.schedule(task, 1, TimeUnit.SECONDS);
        }
    }
    public static MqttClientInterface getInstance() {
        return ourInstance;
    }
    public MqttAndroidClient getClient(Context ctx, String broker, String clientID) {
        // Matches any character outside letters, digits and space, so "android1a2b" passes and
        // "android-1" throws.
        boolean hasNonAlpha = clientID.matches("^.*[^a-zA-Z0-9 ].*$");
        if(hasNonAlpha){
            throw new IllegalArgumentException("MQTT ClientID has non-alphanumeric");
        }
        if (client != null) {
            // Releases the previous client's Android resources before replacing it.
            client.unregisterResources();
        }
        client = new MqttAndroidClient(ctx, broker, clientID, MqttAndroidClient.Ack.AUTO_ACK);
        // Routes connection loss and arrived messages back to this singleton.
        client.setCallback(ourInstance);
        return client;
    }

    public MqttAndroidClient getClientHandle() {
        return client;
    }

    public void connect(Context ctx) {
        this.ctx = ctx;

        final MqttConnectOptions conOpts = new MqttConnectOptions();

        // A 10-second keep-alive; connect assumes getClient has already created the client.
        conOpts.setKeepAliveInterval(10);
        conOpts.setUserName("anonymous");
        conOpts.setPassword("anonymous".toCharArray());

        try {
            // Each attempt gets a new ConnectListener holding this context and client.
            client.connect(conOpts, ctx, new ConnectListener(ctx, client));
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void setConnectionLostCallback(HotspotStatusService.ConnectionLostCallback callback) {
        this.callback = callback;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Cleared before posting so the notifier's filter, which drops disconnected statuses while
        // this flag is set, lets the reset status through.
        ConnectListener.connectFlag = false;
        // Starting over discards the SSID and device id, so discovery needs both topics to arrive
        // again.
        currentStatus = new MqttStatus(false);
        HotspotStatusNotifier.getInstance().update(currentStatus);
        if (cause != null && cause.getMessage() != null) {
            Log.d(TAG, "Connection cause: " + cause.getMessage());
        }
        if(callback != null) {
            callback.onConnectionLost();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        switch (topic) {
            case "connected":
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // payload is false.
                currentStatus.setConnected(Boolean.parseBoolean(message.toString()));
                break;
            case "sessions": {
                // An empty payload means no clients. "a,b" counts as two.
                String[] sessions = message.toString().isEmpty() ? new String[0] : message.toString().split(",");
                currentStatus.setNumberOfClients(sessions.length);
                currentStatus.setSessions(sessions);
                break;
            }
            case "battery_level":
                // A non-numeric payload throws NumberFormatException out of this method.
                currentStatus.setBatteryPower(Double.parseDouble(message.toString()));
                break;
            case "charging":
                currentStatus.setCharging(Boolean.parseBoolean(message.toString()));
                break;
            case "signal_strength":
                // The payload is a percentage: "45" becomes 0.45, which HotspotStatusInterpreter
                // rates MEDIUM_SIGNAL.
                currentStatus.setSignalStrength(Double.parseDouble(message.toString())/100);
                break;
            // Subscribed but ignored, as is firmware_version.
            case "connection_duration":
                break;
            case "network":
                currentStatus.setNetwork(message.toString());
                break;
            case "ssid":
                currentStatus.setSsid(message.toString());
                break;
            case "firmware_version":
                break;
            case "device_uuid":
                currentStatus.setDeviceID(message.toString());
                break;
        }
        // A hotspot counts as discovered once both its device id and SSID are known
        if (currentStatus.getDeviceID() != null && !currentStatus.getDeviceID().isEmpty() &&
                currentStatus.getSsid() != null && !currentStatus.getSsid().isEmpty()) {
            Log.i("MqttClientInterface", "Hotspot Update Here");
            // Once discovered, every later message reposts the same object as online.
            currentStatus.setOnline(true);
            HotspotStatusNotifier.getInstance().update(currentStatus);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    public void disconnect() {
        try {
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void unsubscribe() {
        // Skips the call when no connect has succeeded since the flag was last cleared; the topic
        // list mirrors ConnectListener's subscription.
        if(ConnectListener.connectFlag){
            try {
                String[] topics = {"connected", "sessions", "battery_level", "charging", "signal_strength", "connection_duration", "network", "ssid", "firmware_version", "device_uuid",};
                client.unsubscribe(topics);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public void unregisterClientResources() {
        client.unregisterResources();
    }

    public void registerResources(Context context) {
        client.registerResources(context);
    }


}
