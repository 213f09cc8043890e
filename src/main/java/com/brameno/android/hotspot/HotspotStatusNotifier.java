/*
 * Process-wide singleton around one Otto bus that carries HotspotStatusUpdateEvents from the MQTT
 * layer to subscribers such as the service. Producers and subscribers register on the same bus.
 * update drops disconnected statuses while the MQTT connect flag is set, so only a connected
 * status or one arriving with no live connection is posted.
 */
package com.brameno.android.hotspot;

import com.squareup.otto.Bus;
import com.brameno.android.mqtt.ConnectListener;

public class HotspotStatusNotifier
{
    private static final HotspotStatusNotifier notifier = new HotspotStatusNotifier();
    private static final Bus bus = new Bus();

    public static HotspotStatusNotifier getInstance()
    {
        return notifier;
    }

    private HotspotStatusNotifier()
    {
    }

    public void update(HotspotStatus status)
    {
        // Disconnected statuses are only posted while no MQTT connection is established
        if(status.isConnected() || !ConnectListener.connectFlag) {
            bus.post(new HotspotStatusUpdateEvent(status));
        }
    }

    public void registerProducer(Object producer)
    {
        bus.register(producer);
    }

    public void unregisterProducer(Object producer)
    {
        bus.unregister(producer);
    }

    public void subscribe(Object subscriber)
    {
        bus.register(subscriber);
    }

    public void unsubscribe(Object subscriber)
    {
        bus.unregister(subscriber);
    }

}
