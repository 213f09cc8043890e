/*
 * Loads usage data for a view. onCreate shows a loading state and sets up the daily click.
 * loadUsage then requests usage with the view's current options and shows the result half a second
 * after it arrives. On failure it sets an error state and posts a notification whose Dismiss
 * action closes the card fragment. View changes and dismissals adjust the inherited stack level.
 */
package com.brameno.android.presenter;

import android.os.Handler;

import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.ui.activities.DesktopActivity;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.UsageView;
import com.brameno.android.updaters.Notifier;

public class UsagePresenter extends LayerViewPresenter<UsageView> {

    private static final String TAG = UsagePresenter.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // view is dereferenced without a check, so it must already be set when onCreate runs.
        view.setViewState(UsageView.LOADING);
        view.initClickDaily();
    }

    public void loadUsage() {
        KarmaApplication.getApiClient().getUsageObservable(view.getUsageOptions(), TAG).subscribe(usage -> {
            if (view != null) {
                // A no-argument Handler posts to the calling thread's Looper; the view is checked
                // again because it may be unset during the 500 ms delay.
                new Handler().postDelayed(() -> {
                    if (view != null) {
                        view.setUsage(usage);
                    }
                }, 500);
            }
        }, error -> {
            if (view != null) {
                view.setViewState(UsageView.ERROR);
            }

            final NotificationEvent notify = new NotificationEvent("Usage has failed to load and we have to close. Please try again. Sorry", NotificationEvent.NEGATIVE);
            notify.setActionable(true, "Dismiss", v -> {
                // The click's context is cast to DesktopActivity, so this action only works when
                // the notification is shown inside that activity.
                if (v.getContext() != null) {
                    ((DesktopActivity) v.getContext()).dismissCardFragment(true);
                }
            });
            Notifier.getInstance().post(notify);
        });
    }

    @Subscribe
    @Override
    public void viewChange(ViewEvent event) {
        this.incrementStack();
    }

    @Subscribe
    @Override
    public void dismissEvent(DismissEvent event) {
        this.decrementStack();
    }

}
