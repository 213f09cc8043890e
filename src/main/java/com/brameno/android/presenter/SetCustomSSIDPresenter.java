/*
 * Fills a modal with the custom SSID stored on a device passed in the intent bundle and sends a
 * changed name to the API. On success it hands the updated device to the SSID popup and
 * network-name presenters, then closes the modal. onSetView must run before changeCustomSSID,
 * because it is the only place the device field is set.
 */
package com.brameno.android.presenter;

import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.Device;
import com.brameno.android.enums.SSIDOption;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.view.SetCustomSSIDModalView;
import com.brameno.android.updaters.Notifier;

public class SetCustomSSIDPresenter extends BasePresenter<SetCustomSSIDModalView>{
    final private static String TAG = SetCustomSSIDPresenter.class.getSimpleName();
    private Device device;
    private static SetCustomSSIDPresenter instance;

    /**
     * One shared instance is built on the first call, so the device from the last onSetView stays
     * with it.
     */
    public static SetCustomSSIDPresenter getInstance() {
        if(instance==null) {
            instance = new SetCustomSSIDPresenter();
        }
        return instance;
    }


    @Override
    public void onSetView() {
        super.onSetView();
        if(intentBundle!=null) {
            device = intentBundle.getParcelable("device");
            if(device!=null&&device.getSsidOptions()!=null&&device.getSsidOptions().get("custom")!=null) {
                view.setCustomSSIDEditText(device.getSsidOptions().get("custom"));

            }

        }

    }

    public void changeCustomSSID(String name) {
        // The device is changed before the request so that the observable sends the new option and
        // name.
        device.setSsidOption(SSIDOption.custom);
        device.setNewSsid(name);
        device.getSsidOptions().put("custom",name);
        KarmaApplication.getApiClient().getChangeCustomSSIDObservable(device, TAG)
                .subscribe((v)-> {
                    Notifier.getInstance().post(new NotificationEvent("Custom SSID changed.", NotificationEvent.POSITIVE));
                    SSIDPopupPresenter.getInstance().onSetNewDevice(device);
                    ChangeNetworkNamePresenter.getInstance().onSetDevice(device);
                    view.disappear();
                },
                (e) -> {
                    Notifier.getInstance().post(new NotificationEvent("Error could not update custom SSID. ", NotificationEvent.NEGATIVE));
                });

    }

    public void cancel() {
        view.disappear();
    }

}
