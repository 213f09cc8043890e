package com.brameno.android.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.otto.Subscribe;
import com.brameno.android.api.models.Device;
import com.brameno.android.hotspot.HotspotStatus;
import com.brameno.android.hotspot.HotspotStatusService;
import com.brameno.android.mqtt.MqttClientInterface;
import com.brameno.android.ui.adapters.DeviceListAdapter;
import com.brameno.android.ui.view.DeviceListView;
import com.brameno.android.updaters.DevicesNotifier;

import java.util.ArrayList;

/**
 * Device-list presenter. It fills the list from the polled devices and follows the hotspot the
 * phone is on: that device is shown active at the top with its live status and guests, and is
 * switched off again when the hotspot goes away.
 */
public class DeviceListPresenter extends BasePresenter<DeviceListView> {
    private static final String TAG = DeviceListPresenter.class.getSimpleName();

    /**
     * The hotspot broadcast carries no status, so the current one is read from the service.
     */
    private final BroadcastReceiver hotspotStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hotspotStatusChanged(HotspotStatusService.getCurrentHotspotStatus());
        }
    };

    private LocalBroadcastManager broadcastManager;

    /**
     * Needs the view: the adapter is built on its context, which must be a DesktopActivity.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // A reattached view keeps its adapter, with the devices and active state it holds.
        if (view.deviceListAdapter == null) {
            view.deviceListAdapter = new DeviceListAdapter(view.getContext());
            view.deviceList.setAdapter(view.deviceListAdapter);
            view.setViewState(DeviceListView.LOADING);
        }

        // DevicesUpdater produces its last list on subscription, once it is updating.
        DevicesNotifier.getInstance().subscribe(this);

        broadcastManager = LocalBroadcastManager.getInstance(view.getContext());
        broadcastManager.registerReceiver(hotspotStatusReceiver,
                new IntentFilter(HotspotStatusService.ACTION_HOTSPOT_STATUS_CHANGED));
        // The hotspot may already be known before this view exists.
        hotspotStatusChanged(HotspotStatusService.getCurrentHotspotStatus());
    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(hotspotStatusReceiver);
        DevicesNotifier.getInstance().unsubscribe(this);
        super.onDestroy();
    }

    @Subscribe
    public void devicesUpdated(ArrayList<Device> devices) {
        view.deviceListAdapter.updateDevices(devices);
        view.setViewState(DeviceListView.CONTENT);
        view.placeholderCheck();
    }

    /**
     * Only an online MQTT status names a hotspot. That device is activated, as a guest device if
     * it is not the user's own, and takes the status; its sessions decide which guests are
     * fetched. Any other status means the phone is not on a hotspot.
     */
    private void hotspotStatusChanged(HotspotStatus status) {
        if (status instanceof MqttClientInterface.MqttStatus && status.isConnected()) {
            MqttClientInterface.MqttStatus mqttStatus = (MqttClientInterface.MqttStatus) status;
            // MQTT reports no device type. An owned device keeps the one already in the list.
            view.deviceListAdapter.activateDevice(new Device(null, mqttStatus.getDeviceID(), mqttStatus.getSsid(), mqttStatus));
            view.deviceListAdapter.updateActiveDevice(mqttStatus);
        } else {
            view.deviceListAdapter.deactivateDevice();
        }
        view.placeholderCheck();
    }
}
