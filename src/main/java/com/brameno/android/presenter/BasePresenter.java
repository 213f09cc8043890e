/*
 * Base for presenters that are bound to an Android View of type T. It holds the view, a tag and
 * the intent bundle, and gives subclasses empty lifecycle hooks to override. Resource and string
 * lookups resolve through the attached view's context, so they work only while a view is set.
 */
package com.brameno.android.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

public abstract class BasePresenter<T extends View> implements Presenter {

    T view;
    String tag;
    Bundle intentBundle;

    @Override
    public void setView(View view) {
        // Because of erasure this cast is not checked against T here; a view of the wrong type
        // fails only when a subclass uses it as T.
        this.view = (T) view;
        onSetView();
    }

    @Override
    public void unsetView() {
        // The hook runs before the field is cleared, so subclasses can still reach the view in
        // onUnsetView.
        onUnsetView();
        view = null;
    }

    @Override
    public void onCreate() {

    }

    /**
     * Called from {@link #setView(View)} after the view has been set.
     */
    @Override
    public void onSetView() {

    }

    /**
     * Called from {@link #unsetView()} before the view is cleared.
     */
    @Override
    public void onUnsetView() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Context getContext() {
        // Needs a view to be attached: view is dereferenced directly, so calling this after
        // unsetView throws a NullPointerException.
        return view.getContext();
    }

    @Override
    public Resources getResources() {
        return getContext() != null ? getContext().getResources() : null;
    }

    @Override
    public String getString(int resourceID) {
        return getResources() != null ? getResources().getString(resourceID) : null;
    }

    @Override
    public void setIntentBundle(Bundle bundle) {
        // The bundle is only stored. Subclasses that read it in onSetView need it set before
        // setView is called.
        this.intentBundle = bundle;
    }
}
