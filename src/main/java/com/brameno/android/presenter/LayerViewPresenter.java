/*
 * Base class for presenters that drive a LayerView placed at a depth in a stack of overlapping
 * screens. Attaching a view stores it, runs the onSetView hook, and then applies the saved stack
 * level. Detaching runs the onUnsetView hook before clearing the reference, so subclasses still
 * see the view during cleanup. Subclasses handle ViewEvent and DismissEvent, usually by calling
 * incrementStack or decrementStack, and onDestroy cancels API requests tagged with the subclass's
 * simple name.
 */
package com.brameno.android.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.brameno.android.KarmaApplication;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.LayerView;
import com.brameno.android.updaters.DismissNotifier;
import com.brameno.android.updaters.ViewChangeNotifier;

public abstract class LayerViewPresenter<T extends LayerView> implements Presenter {

    /**
     * Null whenever no view is attached; helpers that touch it without a check assume attachment.
     */
    protected T view;

    protected int stackLevel;

    protected String tag;

    protected Bundle intentBundle;

    @Override
    public void setView(View view) {
        // The cast is unchecked, so a View of the wrong type fails only later, where a LayerView
        // method is used.
        this.view = (T) view;
        this.onSetView();
        // Runs after onSetView so a level restored with setStackLevel before attachment still
        // reaches the new view.
        this.onRestoreView();
    }

    @Override
    public void unsetView() {
        // The hook runs first because subclass cleanup may still need the view.
        onUnsetView();
        this.view = null;
    }

    @Override
    public void onSetView() {
        ViewChangeNotifier.getInstance().subscribe(this);
        DismissNotifier.getInstance().subscribe(this);
    }

    @Override
    public void onUnsetView() {
        DismissNotifier.getInstance().unsubscribe(this);
        ViewChangeNotifier.getInstance().unsubscribe(this);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // Only requests tagged with this exact name are cancelled; GuestListPresenter tags with
        // its own simple name, so its fetch is covered.
        KarmaApplication.getApiClient().cancelRequests(getClass().getSimpleName());
    }

    public abstract void viewChange(ViewEvent event);

    public abstract void dismissEvent(DismissEvent event);

    public void dismiss() {
        if (this.view != null) {
            this.view.dismiss();
        }
    }

    public int getStackLevel() {
        return stackLevel;
    }

    public void onRestoreView() {
        view.setStackPosition(stackLevel);
    }

    public void setStackLevel(int savedStack) {
        this.stackLevel = savedStack;
        // May be called before a view exists; the value is then applied by onRestoreView during
        // setView.
        if (this.view != null) {
            this.view.setStackPosition(stackLevel);
        }
    }

    protected void incrementStack() {
        stackLevel++;
        view.setStackPositionAnimated(stackLevel);
    }

    protected void decrementStack() {
        stackLevel--;
        // A level below zero is counted but not animated, e.g. dismissing at level 0 makes it -1
        // and leaves the view where it is.
        if (stackLevel >= 0) {
            view.setStackPositionAnimated(stackLevel);
        }
    }

    @Override
    public Context getContext() {
        // getResources and getString build on this, so each returns null while no view is
        // attached.
        return view == null ? null : view.getContext();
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
    public void setIntentBundle(Bundle intentBundle) {
        this.intentBundle = intentBundle;
    }
}
