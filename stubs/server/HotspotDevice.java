/*
 * Stand-in for the hotspot device itself, which announces its status over MQTT
 * (BuildConfig.MQTT_ENDPOINT): it publishes the topics the app subscribes to (connected, sessions,
 * battery_level, charging, signal_strength, connection_duration, network, ssid, firmware_version,
 * device_uuid), retained, and publishes them again every few seconds while it is up.
 */
package server;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HotspotDevice {

    public static final String DEFAULT_BROKER = "tcp://localhost:1883";
    public static final long REPUBLISH_SECONDS = 5;

    private final MqttClient client;
    private final ScheduledExecutorService timer;
    private final long startedAt = System.currentTimeMillis();
    private final String deviceUuid;
    private String ssid;
    private String network = "LTE";
    private double batteryLevel = 80;
    private double signalStrength = 70;
    private boolean charging;
    private String sessions = "";

    /** Connects to the broker at BuildConfig's address and announces itself as the given device. */
    public static HotspotDevice start(String deviceUuid, String ssid) throws MqttException {
        return start(DEFAULT_BROKER, deviceUuid, ssid);
    }

    public static HotspotDevice start(String broker, String deviceUuid, String ssid) throws MqttException {
        return new HotspotDevice(broker, deviceUuid, ssid);
    }

    private HotspotDevice(String broker, String deviceUuid, String ssid) throws MqttException {
        this.deviceUuid = deviceUuid;
        this.ssid = ssid;
        client = new MqttClient(broker, "hotspot" + deviceUuid.replaceAll("[^A-Za-z0-9]", ""), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        // Lost without saying goodbye: the broker announces it.
        options.setWill("connected", "false".getBytes(StandardCharsets.UTF_8), 1, true);
        client.connect(options);
        publishAll();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "HotspotDevice");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleAtFixedRate(() -> {
            try {
                publishAll();
            } catch (MqttException e) {
                // the next round tries again
            }
        }, REPUBLISH_SECONDS, REPUBLISH_SECONDS, TimeUnit.SECONDS);
    }

    /** Battery in percent (0..100), signal strength in percent (0..100). */
    public synchronized void update(double batteryLevel, double signalStrength, boolean charging) throws MqttException {
        this.batteryLevel = batteryLevel;
        this.signalStrength = signalStrength;
        this.charging = charging;
        publish("battery_level", number(batteryLevel));
        publish("signal_strength", number(signalStrength));
        publish("charging", String.valueOf(charging));
    }

    /** Session uuids of the clients connected to this hotspot (the app looks them up at GET guests/...). */
    public synchronized void setSessions(String... sessionIds) throws MqttException {
        sessions = String.join(",", sessionIds);
        publish("sessions", sessions);
    }

    public synchronized void setNetwork(String network) throws MqttException {
        this.network = network;
        publish("network", network);
    }

    public synchronized void setSsid(String ssid) throws MqttException {
        this.ssid = ssid;
        publish("ssid", ssid);
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public synchronized void publishAll() throws MqttException {
        if (!client.isConnected()) {
            return;
        }
        publish("connected", "true");
        publish("sessions", sessions);
        publish("battery_level", number(batteryLevel));
        publish("charging", String.valueOf(charging));
        publish("signal_strength", number(signalStrength));
        publish("connection_duration", String.valueOf((System.currentTimeMillis() - startedAt) / 1000));
        publish("network", network);
        publish("firmware_version", "1.0.0");
        // device_uuid and ssid last: the app takes a status once both are known.
        publish("ssid", ssid);
        publish("device_uuid", deviceUuid);
    }

    /**
     * The device goes away: it reports itself disconnected (no signal, no battery, not charging),
     * then withdraws the retained topics that identify it, so the app hears no more from it and a
     * client that subscribes later finds no hotspot, and disconnects.
     */
    public synchronized void goAway() throws MqttException {
        timer.shutdownNow();
        publish("connected", "false");
        publish("signal_strength", "0");
        publish("battery_level", "0");
        publish("charging", "false");
        for (String topic : new String[] {"device_uuid", "ssid", "sessions", "network", "connection_duration", "firmware_version", "connected"}) {
            client.publish(topic, new byte[0], 1, true);
        }
        client.disconnect();
        client.close();
    }

    private void publish(String topic, String payload) throws MqttException {
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, true);
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
