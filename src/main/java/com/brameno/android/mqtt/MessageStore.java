package com.brameno.android.mqtt;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Defines the interface that any persistence mechanism must implement in order to be used to provide message
 * persistence to the MQTT client
 */
interface MessageStore {

    /**
     * Removes one arrived-message record, identified by id within the given client.
     */
    boolean discardArrived(String clientHandle, String id);

    void clearArrivedMessages(String clientHandle);
    
    void close();

    /**
     * Persist a message record relating to an arrived message.
     * @param clientHandle the handle of the client receiving the message.
     * @param topic the topic on which the message arrived.
     * @param message the message itself.
     */
    String storeArrived(String clientHandle, String topic, MqttMessage message);

    /**
     * Returns an iterator of the persisted messages relating to a client.
     * @param clientHandle the handle of the client for which messages are to be returned.
     */
    Iterator<StoredMessage> getAllArrivedMessages(String clientHandle);

    /**
     * One persisted arrived message as returned by getAllArrivedMessages, with the client handle,
     * id, topic and payload it was stored under.
     */
    public interface StoredMessage {
        public abstract String getClientHandle();

        public abstract String getMessageId();

        public abstract String getTopic();

        public abstract MqttMessage getMessage();
    }
}
