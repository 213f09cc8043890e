/*
 * Handles the result of an asynchronous MQTT connect. On success it records the connection in the
 * static connectFlag and subscribes to ten status topics. On failure it clears the flag and asks
 * MqttClientInterface to retry after one second, if retries are enabled. The notifier's filter and
 * unsubscribe both read connectFlag.
 */
package com.brameno.android.mqtt;

import android.content.Context;
import android.util.Log;
import org.eclipse.paho.android.service.MqttAndroidClient;

import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

public class ConnectListener implements IMqttActionListener {

    private static final String TAG = "ConnectListener";

    private Context ctx;
    private MqttAndroidClient client;

    public static boolean connectFlag = false;

    public ConnectListener(Context ctx, MqttAndroidClient client) {
        this.ctx = ctx;
        this.client = client;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        connectFlag = true;
        String[] topics = {"connected", "sessions", "battery_level", "charging", "signal_strength", "connection_duration", "network", "ssid", "firmware_version", "device_uuid",};
        // One QoS entry per topic, all at level 1; the two arrays must stay the same length.
        int[] qos = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        try {
            client.subscribe(topics, qos, ctx, new SubscribeCallback());
        } catch (MqttException e) {
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        connectFlag = false;
        MqttClientInterface.getInstance().scheduleNextRequest();
        Log.d(TAG, exception.getMessage(), exception);
    }

    private class SubscribeCallback implements IMqttActionListener {

        @Override
        public void onSuccess(IMqttToken iMqttToken) {
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            // Subscribe failures are only logged, so a failed topic simply never updates the
            // status.
            String[] topics = iMqttToken.getTopics();
            Log.d(TAG, "Subscribe is failed with topics: " + Arrays.toString(topics), throwable);
        }
    }
}
