/*
 * Shows a user's past guest connections in a stacked layer view. On creation it subscribes to
 * current-user updates and requests the connections from the API client, tagged with this class's
 * simple name. Bus events then move the layer one stack position deeper when another view opens
 * and back when one is dismissed.
 */
package com.brameno.android.presenter;

import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.User;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.GuestListView;
import com.brameno.android.updaters.CurrentUserNotifier;

public class GuestListPresenter extends LayerViewPresenter<GuestListView> {

    private static final String TAG = GuestListPresenter.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        CurrentUserNotifier.getInstance().subscribe(this);

        getGuestConnections();
    }

    private void getGuestConnections() {
        KarmaApplication.getApiClient().getPastGuestConnectionsObservable(TAG)
                .subscribe(guestConnections -> {
                    // The response can arrive after unsetView has cleared the view, so the result
                    // is dropped rather than applied to a detached screen.
                    if(view != null) {
                        view.setGuestConnections(guestConnections);
                    }
                }, error -> {
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the subscription made in onCreate, so this presenter stops receiving user
        // updates once destroyed.
        CurrentUserNotifier.getInstance().unsubscribe(this);
    }

    @Subscribe
    public void userUpdated(User user) {
        view.setUser(user);
    }

    @Subscribe
    @Override
    public void viewChange(ViewEvent event) {
        incrementStack();
    }

    @Subscribe
    @Override
    public void dismissEvent(DismissEvent event) {
        decrementStack();
    }
}
