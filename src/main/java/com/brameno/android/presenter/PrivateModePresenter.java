/*
 * Presenter for the private-mode layer that only tracks its stack level, raising it on each
 * ViewEvent and lowering it on each DismissEvent.
 */
package com.brameno.android.presenter;

import com.squareup.otto.Subscribe;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.PrivateModeView;

public class PrivateModePresenter extends LayerViewPresenter<PrivateModeView> {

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
}
