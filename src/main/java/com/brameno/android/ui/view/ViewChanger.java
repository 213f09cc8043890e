package com.brameno.android.ui.view;

/**
 * A view that reports when its layer is finished, so the hosting fragment can remove it.
 */
public interface ViewChanger {

    void addOnViewChangeListener(OnViewChangeListener listener);

    /**
     * Tells the listeners that this view has changed, e.g. after it was dismissed.
     */
    void notifyViewChanged();

    interface OnViewChangeListener {
        void onViewChange();
    }
}
