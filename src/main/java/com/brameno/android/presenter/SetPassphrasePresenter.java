/*
 * Shows a device's current passphrase in a modal and sends a new one to the API, turning on
 * private mode in the same request. onSetView reads the device from the intent bundle.
 * changePassphrase then checks the length, updates the device, and on success fades the view out
 * before closing it. cancel hands the device back to the SSID popup presenter and closes at once.
 */
package com.brameno.android.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;

import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.Device;
import com.brameno.android.ui.ViewAnimatorUtil;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.view.SetPassphraseModalView;
import com.brameno.android.updaters.Notifier;

public class SetPassphrasePresenter extends BasePresenter<SetPassphraseModalView>{
    final private static String TAG = SetPassphrasePresenter.class.getSimpleName();
    private Device device;
    private static SetPassphrasePresenter instance;

    /**
     * The single instance is created lazily, and its device field carries over between openings
     * until onSetView replaces it.
     */
    public static SetPassphrasePresenter getInstance() {
        if(instance==null) {
            instance = new SetPassphrasePresenter();
        }
        return instance;
    }


    @Override
    public void onSetView() {
        super.onSetView();

        if(intentBundle==null||device==null) {
            Log.e(TAG,"Something is null");
        }

        if(intentBundle!=null) {
            device =  intentBundle.getParcelable("device");
            // The field is filled only for a non-null, non-empty passphrase.
            if(device!=null&&device.getPassphrase()!=null&&!device.getPassphrase().isEmpty()) {
                view.setCurrentPassphrase(device.getPassphrase());
            }
        }
        if(device==null) {
            Log.i(TAG,"DEVICE IS NULL");
        }

    }

    public void changePassphrase(String passphrase) {

        // Both bounds are inclusive: a 7-character passphrase posts the error below, while 8 or 63
        // characters are sent.
        if(passphrase.length()>=8&&passphrase.length()<=63) {
            // Setting a passphrase also turns on private mode in the same request. A failed
            // request puts both back.
            boolean wasPrivate = device.isPrivateMode();
            String previousPassphrase = device.getPassphrase();
            device.setPrivateMode(true);
            device.setPassphrase(passphrase);

            KarmaApplication.getApiClient().getChangePrivateModeObservable(device,TAG)
                    .subscribe((v)-> {
                        // The notification and the popup update happen only when the returned
                        // device reports private mode; the fade and close run either way.
                        if(v.isPrivateMode()) {
                            Notifier.getInstance().post(new NotificationEvent("Passphrase changed.", NotificationEvent.POSITIVE));
                            SSIDPopupPresenter.getInstance().onSetNewDevice(device);
                        }

                        // disappear is called from onAnimationEnd, so the modal stays until the
                        // fade to invisible finishes.
                        Animator animator = ViewAnimatorUtil.getToInvisibleAnimator(view);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                view.disappear();
                            }
                        });
                        animator.start();

                    },
                    (e) -> {
                        // Runs when the request fails and restores the two values captured before
                        // the change.
                        device.setPrivateMode(wasPrivate);
                        device.setPassphrase(previousPassphrase);
                        Notifier.getInstance().post(new NotificationEvent("Error could not update passphrase.", NotificationEvent.NEGATIVE));
                        Log.e(TAG,"Error updating passphrase",e);
                    });
        } else {
            Notifier.getInstance().post(new NotificationEvent("Your password must be between 8 and 63 characters and cannot contain emojis. Please try again",NotificationEvent.NEGATIVE));
        }
    }

    public void cancel() {
        // The popup gets the device back even though nothing was sent.
        SSIDPopupPresenter.getInstance().onSetNewDevice(device);
        view.disappear();
    }

}
