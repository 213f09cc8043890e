/*
 * Presenter for choosing a device's network name (SSID) option. One shared instance is created
 * lazily, so device and currentCustom carry over between uses. The device comes from the intent
 * bundle when the view is set. onCreate then fetches the device's SSID options, and onSetDevice
 * shows them and remembers any custom name. changeSSID sends either a custom-name request or a
 * preset-option request. On success it notifies the user, forces a device refresh and hands the
 * device to the SSID popup presenter; on failure it restores the previous option. Calls must come
 * in the order setIntentBundle, setView, then onCreate.
 */
package com.brameno.android.presenter;

import android.os.Bundle;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.Device;
import com.brameno.android.enums.SSIDOption;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ForceDevicesEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.ChangeNetworkNameView;
import com.brameno.android.updaters.DevicesNotifier;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.ViewChangeNotifier;

public class ChangeNetworkNamePresenter extends LayerViewPresenter<ChangeNetworkNameView> {
    private static final String TAG = ChangeNetworkNamePresenter.class.getSimpleName();

    private static ChangeNetworkNamePresenter instance;
    private Device device;
    String currentCustom;

    public static ChangeNetworkNamePresenter getInstance() {
        if (instance == null) {
            instance = new ChangeNetworkNamePresenter();
        }
        return instance;
    }

    @Override
    public void onSetView() {
        super.onSetView();
        if (intentBundle != null) {
            // Uses the same "device" key that presentChangeNetworkModal writes.
            this.device = intentBundle.getParcelable("device");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Notifier.getInstance().subscribe(this);

        // device must already be set from the bundle, or getId throws. On error only a negative
        // notification is posted and the view is left unchanged.
        KarmaApplication.getApiClient()
                .getDeviceSSIDOptions(device.getId(), TAG)
                .subscribe(object -> onSetDevice(object),
                        error -> Notifier.getInstance().post(new NotificationEvent("Trouble loading device settings", NotificationEvent.NEGATIVE)));
    }

    /**
     * The parameter shadows the field. The fetched device only feeds the view and currentCustom;
     * the field taken from the bundle is not replaced.
     */
    public void onSetDevice(Device device) {

        // Remember the custom name when the device offers one
        if (device.getSsidOptions().get("custom") != null) {
            // The options map is keyed by option name, and its "custom" entry holds the custom
            // name; for example, a map with "custom" set to a name selects the first branch and
            // saves that name.
            view.setCustomAvailable(device.getSsidOption(), device.getSsidOptions());
            currentCustom = device.getSsidOptions().get("custom");
        } else {
            view.setNoCustomSet(device.getSsidOption(), device.getSsidOptions());
        }
    }

    public void changeSSID(SSIDOption selectedSSID) {
        if (device.getSsidOption() != selectedSSID) {
            // currentCustom is null unless onSetDevice saw a custom option. It is copied onto the
            // device for every selection. A failed request puts the previous option back.
            SSIDOption previous = device.getSsidOption();
            device.setNewSsid(currentCustom);
            // The option is set before the request so the custom request, which sends the whole
            // device, carries the new option and name. The success handlers set it again to the
            // same value.
            device.setSsidOption(selectedSSID);

            if (selectedSSID == SSIDOption.custom) {
                // Custom names send the full device object, while preset options send only the
                // device id and the chosen option.
                KarmaApplication.getApiClient()
                        .getChangeCustomSSIDObservable(device, TAG)
                        .subscribe(object -> {
                            Notifier.getInstance().post(new NotificationEvent("Your network name has been updated. You may need to reconnect to your Go.", NotificationEvent.POSITIVE));
                            DevicesNotifier.getInstance().post(new ForceDevicesEvent());
                            Log.i(TAG, "Device SSID: " + object);
                            device.setSsidOption(selectedSSID);
                            // Passes the updated device on so the SSID popup presenter sees the
                            // new option.
                            SSIDPopupPresenter.getInstance().onSetNewDevice(device);
                        }, error -> {
                            device.setSsidOption(previous);
                            Notifier.getInstance().post(new NotificationEvent("Sorry. Your SSID was not changed.", NotificationEvent.NEGATIVE));
                        });
            } else {
                KarmaApplication.getApiClient()
                        .getChangeSSIDObservable(device.getId(), selectedSSID, TAG)
                        .subscribe(object -> {
                            Notifier.getInstance().post(new NotificationEvent("Your network name has been updated. You may need to reconnect to your Go.", NotificationEvent.POSITIVE));
                            DevicesNotifier.getInstance().post(new ForceDevicesEvent());
                            Log.i(TAG, "Device SSID: " + object);
                            device.setSsidOption(selectedSSID);
                            SSIDPopupPresenter.getInstance().onSetNewDevice(device);
                        }, error -> {
                            device.setSsidOption(previous);
                            Notifier.getInstance().post(new NotificationEvent("Sorry. Your SSID was not changed.", NotificationEvent.NEGATIVE));
                        });
            }
        }
    }

    public void presentChangeNetworkModal() {
        Bundle bundle = new Bundle();
        // The bundle carries the field device, so the modal gets the device this presenter loaded
        // from its own bundle.
        bundle.putParcelable("device", device);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.CHANGE_SSID_MODAL, bundle));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Notifier.getInstance().unsubscribe(this);
    }

    /**
     * Left empty, so view changes and dismissals change no stack count for this presenter.
     */
    @Override
    @Subscribe
    public void viewChange(ViewEvent viewEvent) {

    }

    @Override
    @Subscribe
    public void dismissEvent(DismissEvent event){

    }

    public void cancel() {
        // Dismisses without sending any request, leaving the device's option unchanged.
        view.dismiss();
    }
}
