package com.brameno.android.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

/**
 * Lifecycle contract for presenters. The bundle is set before onSetView reads it. getContext may
 * return null when no view is present, so callers must check it before use.
 */
public interface Presenter {
    /** Called when presenter created */
    void onCreate();
    /** Called when presenter destroyed */
    void onDestroy();

    /**
     * Set passed in bundle, presenter can use this to read intent values in {@link #onSetView()}
     * @param bundle bundle passed into presenter
     */
    void setIntentBundle(Bundle bundle);

    /**
     * Set the view of this presenter
     * @param v given view for presenter
     */
    void setView(View v);

    /**
     * Unset the view of this presenter
     */
    void unsetView();

    /**
     * hook for methods in presenter when view is set.
     */
    void onSetView();

    /**
     * hook for methods in presenter when view is unset.
     */
    void onUnsetView();

    String getString(int resourceId);

    Resources getResources();

    /**
     * @return context of the presenter's view, may be null when no view is present
     */
    Context getContext();

}
