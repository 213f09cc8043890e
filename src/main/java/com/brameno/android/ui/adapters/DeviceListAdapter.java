/*
 * Drives the horizontal list of device cards. It keeps the ordered device list, fills each card's
 * header, signal, battery and nested connection strip during binding, and applies incoming device
 * and status updates. activateDevice moves or inserts the current device at the front and
 * remembers it. updateActiveDevice then feeds that device live status and, for MQTT statuses with
 * a new set of session ids, fetches its guests through the API client; deactivateDevice drops or
 * resets it. Most list changes post a full refresh through the activity's runOnUiThread, so
 * refreshes reach the main thread even when an update arrives on another thread.
 */
package com.brameno.android.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brameno.android.KarmaApplication;
import com.brameno.android.R;
import com.brameno.android.api.models.Device;
import com.brameno.android.api.models.Guest;
import com.brameno.android.api.models.Status;
import com.brameno.android.hotspot.HotspotStatusInterpreter;
import com.brameno.android.mqtt.MqttClientInterface;
import com.brameno.android.ui.activities.DesktopActivity;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.updaters.ViewChangeNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recycler's adapter which builds individual views for each of the data set's data object
 * and handles click events from individual cards
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

    private static final String TAG = DeviceListAdapter.class.getSimpleName();

    /**
     * Turns a raw status into one of the signal levels that setCardStatusData draws on the three
     * circles.
     */
    private HotspotStatusInterpreter interpreter;
    private ArrayList<Device> deviceList;
    /**
     * The device marked current and placed first by activateDevice, or null when there is none.
     * Status and guest updates from updateActiveDevice all go to this instance.
     */
    private Device activeDevice;
    private Guest user;
    private Resources resources;
    private DesktopActivity context;

    /**
     * Session ids behind the last guest fetch. An unchanged set skips the next fetch, and
     * deactivation clears it so the next status fetches again.
     */
    List<String> activeSessions = new ArrayList<>();

    LinearLayoutManager layoutManager;

    /**
     * The context must be a DesktopActivity, since it is cast to one for runOnUiThread; any other
     * context throws ClassCastException here.
     */
    public DeviceListAdapter(Context context) {
        this.context = (DesktopActivity) context;
        this.resources = context.getResources();
        interpreter = new HotspotStatusInterpreter(resources);
        deviceList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public DeviceListAdapter(ArrayList<Device> items, Context context, Guest user) {
        // The given list is used as the backing list and is returned by getValues, so changes made
        // through either reference show in the cards.
        this.deviceList = items;
        this.context = (DesktopActivity) context;
        this.resources = context.getResources();
        interpreter = new HotspotStatusInterpreter(resources);
        this.user = user;
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public ArrayList<Device> getValues() {
        return deviceList;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_card_view, parent, false);
        // Each card gets the user, so its connection strip can put the user's sessions first.
        return new DeviceViewHolder(view, context, user);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should update
     * the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p/>
     * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getAdapterPosition()} which
     * will have the updated adapter position.
     * <p/>
     * <p>Override {@link #onBindViewHolder(RecyclerView.ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.</p>
     *
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(final DeviceViewHolder viewHolder, int position) {
        // A null entry keeps whatever the recycled holder last showed, since nothing below runs
        // for it.
        final Device device = deviceList.get(position);

        if (device != null) {
                viewHolder.ssidText.setText(device.getSsid());
            // Private-mode networks get the orange title and a lock icon at the end; other
            // networks clear the icon so a recycled card does not keep it.
            if (device.isPrivateMode()) {
                viewHolder.ssidText.setTextColor(context.getResources().getColor(R.color.karma_orange));
                viewHolder.ssidText.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        context.getResources().getDrawable(R.drawable.icon_private_network_lock),
                        null);
            } else {
                viewHolder.ssidText.setTextColor(context.getResources().getColor(R.color.karma_marine));
                viewHolder.ssidText.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        null,
                        null);
            }

            // A missing status is treated like a disconnected device and gets the greyed-out card.
            if (device.getStatus() != null && device.getStatus().isConnected()) {
                viewHolder.infoHeader.setVisibility(View.VISIBLE);
                viewHolder.noConnectionsText.setText(context.getResources().getString(R.string.card_no_connections));

                if (device.getStatus().getNetwork() != null) {
                    viewHolder.networkText.setText(device.getStatus().getNetwork().toUpperCase());

                    // This is checked against the raw value, so only exactly "CDMA" becomes "3G",
                    // while for example "lte" shows as "LTE".
                    if (device.getStatus().getNetwork().equals("CDMA")) {
                        viewHolder.networkText.setText("3G");
                    }
                } else {
                    viewHolder.networkText.setText(null);
                }
                // This runs after the network text is set, because it clears that text when no
                // battery level is reported.
                setCardStatusData(device.getStatus(), viewHolder);
                viewHolder.card.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.karma_smoke));

                if (device.getGuests() != null && device.getGuests().size() > 0) {
                    // The strip is reset before adding because addConnections skips guests already
                    // present and holders are reused across devices.
                    viewHolder.connectionsAdapter.resetConnections();
                    viewHolder.connectionsAdapter.addConnections(device.getGuests());
                    viewHolder.activeConnections.setVisibility(View.VISIBLE);
                    viewHolder.noConnectionsContainer.setVisibility(View.GONE);
                } else {
                    viewHolder.activeConnections.setVisibility(View.GONE);
                    viewHolder.noConnectionsContainer.setVisibility(View.VISIBLE);
                }
            } else  {      //  This device is off = gray out the card
                viewHolder.infoHeader.setVisibility(View.GONE);
                viewHolder.noConnectionsText.setText(context.getResources().getString(R.string.card_karma_off));
                viewHolder.card.setCardBackgroundColor(context.getResources().getColor(R.color.karma_smoke));
                viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.karma_gray));
                viewHolder.activeConnections.setVisibility(View.GONE);
                viewHolder.noConnectionsContainer.setVisibility(View.VISIBLE);
            }

            // Guest devices get no settings gear and no header click; INVISIBLE keeps the gear's
            // space in the layout.
            if (device.isGuest()) {
                viewHolder.cardHeader.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                viewHolder.settingsGear.setVisibility(View.INVISIBLE);
                viewHolder.cardHeader.setOnClickListener(null);
            } else {
                if (device.getStatus() != null && device.getStatus().isConnected()) {
                    viewHolder.cardHeader.setBackground(context.getResources().getDrawable(R.drawable.clear_to_grey));
                } else {
                    viewHolder.cardHeader.setBackground(context.getResources().getDrawable(R.drawable.clear_to_grey_disabled));
                }

                viewHolder.settingsGear.setVisibility(View.VISIBLE);

                // Tapping the header posts an SSID_POPUP event with the device and whether it is
                // connected; a missing status counts as not connected.
                viewHolder.cardHeader.setOnClickListener((view) -> {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", device);

                    if (device.getStatus() != null) {
                        bundle.putBoolean("is_active", device.getStatus().isConnected());
                    } else {
                        bundle.putBoolean("is_active", false);
                    }

                    ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.SSID_POPUP, bundle));
                });
            }

            viewHolder.connectionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies updateDevice to each item in list order; an empty list changes nothing.
     */
    public void updateDevices(List<Device> items) {

        for (int i  = 0; i < items.size(); i ++) {
            updateDevice(items.get(i));
        }
    }

    /**
     * Devices are matched by equals. A new device is appended. An existing guest entry that is not
     * current is replaced without a notify. For other matches, classic devices take the new guest list, and any device
     * that is not current is replaced.
     */
    public void updateDevice(Device device) {
        // indexOf and contains both match by equals, so index is -1 exactly when the first branch
        // runs.
        int index = deviceList.indexOf(device);

        if (!deviceList.contains(device)) {
            deviceList.add(device);
            context.runOnUiThread(notify);
        } else if (index > -1 && deviceList.get(index).isGuest()) {
            // No refresh is posted here, so the card shows the new entry only after a later
            // notify.
            if (!deviceList.get(index).isCurrentDevice()) {
                deviceList.set(index, device);
            }
        } else {
            index = deviceList.indexOf(device);

            // For a classic device only the guest list is copied first, so a current classic
            // device keeps its local status and receives only the new guests.
            if (deviceList.get(index).getType().equals("classic")) {
                deviceList.get(index).setGuests(device.getGuests());

                context.runOnUiThread(notify);
            }

            // The current device is never replaced, so the activeDevice instance stays the one in
            // the list; a classic device that is not current posts two refreshes.
            if (!deviceList.get(index).isCurrentDevice()) {
                deviceList.set(index, device);
                context.runOnUiThread(notify);
            }
        }
    }

    /**
     * Returns true only when the device was not listed and was inserted as a guest. With list [A,
     * B] and B passed, B moves to the front giving [B, A] and false is returned. With C passed, C
     * is marked guest and current and the list becomes [C, A, B].
     */
    public boolean activateDevice(Device device) {
        boolean wasAdded = false;

        // A different active device is deactivated first, which removes it if it is a guest,
        // before the new one goes to the front.
        if (activeDevice != null && !activeDevice.equals(device)) {
            deactivateDevice();
        }

        if (!deviceList.contains(device)) {
            device.setAsGuest();
            device.setCurrent(true);
            deviceList.add(0, device);

            context.runOnUiThread(notify);

            wasAdded = true;
            activeDevice = device;
        } else {
            int i = deviceList.indexOf(device);
            // The list's own instance becomes activeDevice, not the argument, so later status and
            // guest updates land on the object the cards show.
            activeDevice = deviceList.remove(i);
            activeDevice.setCurrent(true);
            deviceList.add(0, activeDevice);

            context.runOnUiThread(notify);
        }

        return wasAdded;
    }

    public void updateActiveDevice(Status status) {
        if (activeDevice != null) {
            // The status is stored and shown for any Status type; only MQTT statuses go on to the
            // guest fetch.
            activeDevice.setStatus(status);

            int i = deviceList.indexOf(activeDevice);
            context.runOnUiThread(notify);

            if (status instanceof MqttClientInterface.MqttStatus) {
                String[] statusArray = ((MqttClientInterface.MqttStatus) status).getSessions();
                List<String> sessions = null;

                if (statusArray != null) {
                    // Modifiable copy, so empty and null entries can be removed
                    sessions = new ArrayList<>(Arrays.asList(statusArray));
                    // Removes every empty and null id, so ["a", "", null, "b"] leaves ["a", "b"].
                    sessions.removeAll(Arrays.asList("", null));
                }

                Log.d(TAG, "Update Active");

                // The two containsAll checks compare as sets, so a reordered list of the same ids
                // skips the fetch; a status with no ids also keeps the current guests.
                if (sessions == null
                        || sessions.size() <= 0
                        || (activeSessions.containsAll(sessions)
                        && sessions.containsAll(activeSessions))) {
                    return;
                } else {
                    activeSessions = sessions;
                }

                if (activeDevice != null) {
                    // The device stays marked as loading until the fetch succeeds or fails; both
                    // callbacks clear the mark.
                    activeDevice.setLoading(true);
                }

                // activeDevice is read again when the result arrives, so if it was deactivated in
                // the meantime the guests are dropped.
                KarmaApplication.getApiClient().getGuestsObservable(sessions.toArray(new String[0]), TAG)
                        .subscribe(guestObjects -> {
                            if (activeDevice != null) {
                                activeDevice.setGuests(guestObjects);

                                int index = deviceList.indexOf(activeDevice);
                                context.runOnUiThread(notify);
                                activeDevice.setLoading(false);
                            }
                        }, error -> {
                            if (activeDevice != null) {
                                activeDevice.setLoading(false);
                            }
                        });
            }
        }
    }

    public boolean deactivateDevice() {
        boolean outcome = false;

        if (activeDevice != null) {
            activeDevice.setLoading(false);
            activeSessions = new ArrayList<>();

            // A guest device leaves the list entirely. An owned device stays, shown as
            // disconnected and no longer current, with its guests cleared.
            if (activeDevice.isGuest()) {
                deviceList.remove(activeDevice);
                context.runOnUiThread(notify);
                activeDevice.setGuests(null);
                activeDevice = null;
            } else {
                activeDevice.setStatus(new Status(false));
                activeDevice.setCurrent(false);
                activeDevice.setGuests(null);
                context.runOnUiThread(notify);
                activeDevice = null;
            }

            outcome = true;
        }

        return outcome;
    }

    /**
     * One shared Runnable, posted by the update methods, refreshes the whole list. Field
     * initializers run before the constructor bodies, so it is set in time.
     */
    Runnable notify = this::notifyDataSetChanged;

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    public void setCardStatusData(Status status, DeviceViewHolder holder) {
        // Three circles are set to level 1 for a good signal, two for medium, one for bad, and
        // none otherwise.
        HotspotStatusInterpreter.StatusEnum statusEnum = interpreter.interpretStatus(status);

        switch (statusEnum) {
            case GOOD_SIGNAL:
                holder.circle1.setImageLevel(1);
                holder.circle2.setImageLevel(1);
                holder.circle3.setImageLevel(1);
                break;
            case MEDIUM_SIGNAL:
                holder.circle1.setImageLevel(1);
                holder.circle2.setImageLevel(1);
                holder.circle3.setImageLevel(0);
                break;
            case BAD_SIGNAL:
                holder.circle1.setImageLevel(1);
                holder.circle2.setImageLevel(0);
                holder.circle3.setImageLevel(0);
                break;
            default:
                holder.circle1.setImageLevel(0);
                holder.circle2.setImageLevel(0);
                holder.circle3.setImageLevel(0);
                break;
        }

        if (status.isCharging()) {
            holder.charger.setVisibility(View.VISIBLE);
        } else {
            holder.charger.setVisibility(View.GONE);
        }

        if (status.getBatteryPower() <= 0) {
            /** If a karma won't give us gas gauge info, clear the network text and empty the gauge */
            holder.networkText.setText(null);
            holder.batteryMeterView.setBatteryLevel(0);
        } else {
            if (status instanceof MqttClientInterface.MqttStatus) {
                // The int cast drops any fraction of the reported power before it reaches the
                // gauge.
                int batteryLevel = (int) (status.getBatteryPower());

                /** Set the battery gauge level **/
                holder.batteryMeterView.setBatteryLevel(batteryLevel);
            } else {
                int batteryLevel = (int) (status.getBatteryPower());

                /** Set the battery gauge level **/
                holder.batteryMeterView.setBatteryLevel(batteryLevel);
            }
        }
    }
}
