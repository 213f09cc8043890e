/*
 * Presenter for the change-password form. It reads the old and new passwords from the view, sends
 * them in one request and updates the view by outcome. On success it asks for the current user to
 * be reloaded, posts a confirmation and dismisses. On failure it posts an error and re-enables the
 * form. It listens on Notifier between onCreate and onDestroy so that dismissing a notification
 * readies the view, and it counts layered views through the stack helpers.
 */
package com.brameno.android.presenter;

import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.PasswordMessage;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ForceUserEvent;
import com.brameno.android.ui.events.NotificationDismissEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.ChangePasswordView;
import com.brameno.android.updaters.CurrentUserNotifier;
import com.brameno.android.updaters.Notifier;

public class ChangePasswordPresenter extends LayerViewPresenter<ChangePasswordView> {
    private static final String TAG = ChangePasswordPresenter.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.getInstance().subscribe(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Notifier.getInstance().unsubscribe(this);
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

    @Subscribe
    public void errorDismissed(NotificationDismissEvent notificationDismissEvent) {
        // Runs for any notification dismissed on the shared Notifier, not only the error this
        // presenter posted.
        view.setReady();
    }

    public void updatePassword() {
        // The loading state is set before the request. Both outcomes leave it: success dismisses
        // the view and error calls setReady.
        view.setLoading();
        // Only leading and trailing whitespace is trimmed. Empty fields are still sent, since
        // nothing here checks them.
        final String oldPassword = view.oldPassword.getText().toString().trim();
        final String newPassword = view.newPassword.getText().toString().trim();

        KarmaApplication.getApiClient()
                .getUpdatePasswordObservable(new PasswordMessage(oldPassword, newPassword), TAG)
                .subscribe(object -> {
                    // Forces a reload of the current user, so subscribers to CurrentUserNotifier
                    // pick up the changed account.
                    CurrentUserNotifier.getInstance().post(new ForceUserEvent());
                    Notifier.getInstance().post(new NotificationEvent("Nice work. Your password has been changed. Use your new password to login from now on.", NotificationEvent.POSITIVE));
                    view.dismiss();
                }, error -> {
                    Notifier.getInstance().post(new NotificationEvent("There was an issue updating your info. Please try again.", NotificationEvent.NEGATIVE));
                    view.setReady();
                });
    }

    public void cancel() {
        view.dismiss();
    }
}
