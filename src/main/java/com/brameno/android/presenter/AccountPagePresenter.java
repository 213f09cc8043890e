/*
 * Presenter for the account page. While created, it listens for current-user updates, which fill
 * in the view, and for dismiss events, which mark the view ready again. Each action posts either a
 * signout event or a ViewEvent naming the screen to open, then unsets the view's ready state. The
 * view stays unready until a later DismissEvent arrives, so opening a screen and closing it form a
 * pair. onCreate must run before any action that posts through viewChangeNotifier, because that
 * field is only assigned there.
 */
package com.brameno.android.presenter;

import com.squareup.otto.Subscribe;
import com.brameno.android.api.models.User;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.SignoutEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.AccountPageView;
import com.brameno.android.updaters.CurrentUserNotifier;
import com.brameno.android.updaters.DismissNotifier;
import com.brameno.android.updaters.SignoutNotifier;
import com.brameno.android.updaters.ViewChangeNotifier;

public class AccountPagePresenter extends BasePresenter<AccountPageView> {
    private static final String TAG = AccountPagePresenter.class.getSimpleName();

    CurrentUserNotifier userNotifier;
    ViewChangeNotifier viewChangeNotifier;

    @Override
    public void onCreate() {
        super.onCreate();

        userNotifier = CurrentUserNotifier.getInstance();
        viewChangeNotifier = ViewChangeNotifier.getInstance();
        // Subscribing delivers User posts to userUpdated and DismissEvent posts to dismissEvent
        // below; both write to the view, so they rely on a view being attached.
        userNotifier.subscribe(this);
        DismissNotifier.getInstance().subscribe(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the field after unsubscribing means a second onDestroy skips this block. The
        // dismiss subscription is removed through the shared instance instead.
        if (userNotifier != null) {
            userNotifier.unsubscribe(this);
            userNotifier = null;
        }

        DismissNotifier.getInstance().unsubscribe(this);
    }

    @Subscribe
    public void dismissEvent(DismissEvent event) {
        view.setReady();
    }

    @Subscribe
    public void userUpdated(User user) {
        view.setUserInfo(user);
    }

    public void userImage() {
    }

    public void signout() {
        // Signout goes through its own notifier rather than viewChangeNotifier, so no ViewEvent is
        // posted for it.
        SignoutNotifier.getInstance().post(new SignoutEvent());
        view.unsetReady();
    }

    public void editProfile() {
        // Each navigation action passes a null bundle, so the target screen gets no extra data
        // from here.
        viewChangeNotifier.post(new ViewEvent(ViewEvent.EDIT_PROFILE, null));
        view.unsetReady();
    }

    public void changePassword() {
        viewChangeNotifier.post(new ViewEvent(ViewEvent.CHANGE_PASSWORD, null));
        view.unsetReady();
    }

    public void freeData() {
        viewChangeNotifier.post(new ViewEvent(ViewEvent.FREE_DATA, null));
        view.unsetReady();
    }

    public void statNumbers() {
        viewChangeNotifier.post(new ViewEvent(ViewEvent.GUEST_LIST, null));
        view.unsetReady();
    }
}
