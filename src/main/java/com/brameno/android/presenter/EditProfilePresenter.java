package com.brameno.android.presenter;

import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.User;
import com.brameno.android.api.models.UserLite;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ForceUserEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.EditProfileView;
import com.brameno.android.updaters.CurrentUserNotifier;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.Notifier;

/**
 * Edit-profile presenter. The form starts with the current user's name and email and saves both
 * in one request.
 */
public class EditProfilePresenter extends LayerViewPresenter<EditProfileView> {
    private static final String TAG = EditProfilePresenter.class.getSimpleName();

    @Override
    public void onSetView() {
        super.onSetView();
        // Before the first user fetch there is no user, and the form starts empty.
        User user = CurrentUserUpdater.getCurrentUser();
        if (user != null) {
            view.name.setText(user.getName());
            view.email.setText(user.getEmail());
        }
    }

    @Override
    @Subscribe
    public void viewChange(ViewEvent viewEvent) {
        incrementStack();
    }

    @Override
    @Subscribe
    public void dismissEvent(DismissEvent event) {
        decrementStack();
    }

    public void saveUser() {
        view.setLoading();
        // Trimmed like the password form, so surrounding spaces are never sent.
        final String name = view.name.getText().toString().trim();
        final String email = view.email.getText().toString().trim();

        KarmaApplication.getApiClient()
                .getSaveNameEmailObservable(new UserLite(name, email), TAG)
                .subscribe(userLite -> {
                    // User subscribers refetch, so the new name and email show everywhere, then
                    // the view closes.
                    CurrentUserNotifier.getInstance().post(new ForceUserEvent());
                    Notifier.getInstance().post(new NotificationEvent("Your profile has been updated.", NotificationEvent.POSITIVE));
                    view.dismiss();
                }, error -> {
                    Notifier.getInstance().post(new NotificationEvent("There was an issue updating your info. Please try again.", NotificationEvent.NEGATIVE));
                    // The form stays open and is re-enabled so the user can retry.
                    view.setReady();
                });
    }
}
