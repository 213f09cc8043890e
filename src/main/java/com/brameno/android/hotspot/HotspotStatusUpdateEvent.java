/*
 * Wraps one HotspotStatus in a final field so the notifier's bus can deliver it to subscribers.
 */
package com.brameno.android.hotspot;

public class HotspotStatusUpdateEvent {
    private final HotspotStatus hotspotStatus;

    public HotspotStatusUpdateEvent(HotspotStatus hotspotStatus) {
        this.hotspotStatus = hotspotStatus;
    }

    public HotspotStatus getHotspotStatus() {
        return hotspotStatus;
    }
}
