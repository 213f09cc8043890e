/*
 * Presenter for a view that can be dismissed: cancel asks the view to dismiss itself. While
 * registered with Notifier, from onCreate to onDestroy, view changes raise the inherited stack
 * level and dismissals lower it.
 */
package com.brameno.android.presenter;

import com.squareup.otto.Subscribe;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.TrySubView;
import com.brameno.android.updaters.Notifier;

public class TrySubPresenter extends LayerViewPresenter<TrySubView> {

    private static final String TAG = TrySubPresenter.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.getInstance().subscribe(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Here the parent's teardown runs before unregistering, the reverse of SwitchingPresenter.
        Notifier.getInstance().unsubscribe(this);
    }

    public void cancel() {
        view.dismiss();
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
