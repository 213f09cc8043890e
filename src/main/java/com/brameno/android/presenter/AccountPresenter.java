/*
 * Presenter for the tabbed account screen. It tracks how many layered views are open above it:
 * each ViewEvent pushes one through incrementStack and each DismissEvent pops one. It also
 * remembers the selected tab so a caller can save it and restore it.
 */
package com.brameno.android.presenter;

import com.squareup.otto.Subscribe;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.AccountView;
import com.brameno.android.updaters.DismissNotifier;
import com.brameno.android.updaters.Notifier;

public class AccountPresenter extends LayerViewPresenter<AccountView> {
    private static final String TAG = AccountPresenter.class.getSimpleName();

    protected DismissNotifier dismissNotifier;
    protected Notifier errorNotifier;

    private int tabPosition;

    @Override
    public void onCreate() {
        super.onCreate();

        view.setViewState(AccountView.CONTENT);
        // The initial tab is always 1 and ignores any saved tabPosition; setOpenedTab must be
        // called afterwards to restore a saved tab.
        view.setCurrentTab(1);
    }

    @Override
    @Subscribe
    public void viewChange(ViewEvent viewStatus) {
        incrementStack();
    }

    @Override
    @Subscribe
    public void dismissEvent(DismissEvent dismiss) {
        decrementStack();
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * The position is stored even with no view attached, so getTabPosition returns it. The view is
     * updated only when one is present.
     */
    public void setOpenedTab(int saveOpenedTab) {
        this.tabPosition = saveOpenedTab;

        if (view != null) view.setCheckedTab(saveOpenedTab);
    }

}
