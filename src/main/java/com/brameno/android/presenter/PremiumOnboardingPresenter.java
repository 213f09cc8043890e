/*
 * Lets a user turn on private mode for a device passed in through the intent bundle. A lazily
 * created shared instance holds the device, and the device is read each time a view is set. One
 * action forwards the device to the set-passphrase screen. The other enables private mode through
 * the API, posts a result notification, and fades the view out before it disappears.
 */
package com.brameno.android.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.util.Log;

import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.Device;
import com.brameno.android.ui.ViewAnimatorUtil;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.PremiumOnboardingView;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.ViewChangeNotifier;

public class PremiumOnboardingPresenter extends BasePresenter<PremiumOnboardingView> {

    private static final String TAG = SetPassphrasePresenter.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards, so the device field carries
     * over between uses.
     */
    private static PremiumOnboardingPresenter instance;

    private Device device;

    public static PremiumOnboardingPresenter getInstance() {
        if (instance == null) {
            instance = new PremiumOnboardingPresenter();
        }
        return instance;
    }

    @Override
    public void onSetView() {
        super.onSetView();
        // Without a bundle the device from an earlier view stays in place, or stays null if none
        // was ever set.
        if (intentBundle != null) {
            device = intentBundle.getParcelable("device");
        }
        if (device == null) {
            Log.i(TAG, "DEVICE IS NULL");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void openChangePassphrase() {
        Bundle bundle = new Bundle();
        // Passes the same device on, so the passphrase screen works on this object.
        bundle.putParcelable("device", device);
        ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.SET_PASSPHRASE, bundle));
    }

    public void changePassphrase() {
        // The flag is set locally before the request and is not reverted if the call fails; a null
        // device stops here with an exception.
        device.setPrivateMode(true);
        Log.i(TAG, "DEVICE: " + device);

        KarmaApplication.getApiClient().getChangePrivateModeObservable(device, TAG)
                .subscribe(device -> {
                    if (device.isPrivateMode()) {
                        Notifier.getInstance().post(new NotificationEvent("Passphrase changed.", NotificationEvent.POSITIVE));
                    }

                    // The view disappears only once the fade to invisible finishes, so the
                    // animation is not cut short.
                    Animator animator = ViewAnimatorUtil.getToInvisibleAnimator(view);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.disappear(null);
                        }
                    });
                    animator.start();
                }, throwable -> {
                    // On failure only a negative notification is posted; the view stays visible.
                    Notifier.getInstance().post(new NotificationEvent("Error could not activate private mode", NotificationEvent.NEGATIVE));
                });
    }
}
