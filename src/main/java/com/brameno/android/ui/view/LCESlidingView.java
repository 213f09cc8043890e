/*
 * Combines a sliding layout with presenter binding and loading, content and error states. The
 * constructor inflates the subclass layout. Each attach runs initView, creates the presenter
 * through setPresenter, binds it, calls onCreate, and then records the display height. Detach
 * calls onDestroy and unbinds before the parent's own teardown. setViewState toggles the three
 * state children that setViews found.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.brameno.android.R;
import com.brameno.android.presenter.BasePresenter;
import com.brameno.android.ui.widget.layouts.SlidingRelativeLayout;

public abstract class LCESlidingView<T extends BasePresenter> extends SlidingRelativeLayout {

    public static final int CONTENT = 0;

    public static final int LOADING = 1;

    public static final int ERROR = 2;

    protected int state;

    protected View content, error, loading;

    /**
     * Subclasses set this in setPresenter. onAttachedToWindow uses it right after that call, so
     * setPresenter must leave it non-null.
     */
    protected T presenter;

    private View dismissArrow;

    /**
     * Display height in pixels from the default display; it stays 0 until the first attach.
     */
    int height = 0;


    public LCESlidingView(Context aContext,
                          AttributeSet aAttr) {
        super(aContext, aAttr);
        // getLayoutResource runs during construction, before subclass field initializers, so its
        // value must not depend on instance fields.
        inflate(getContext(), getLayoutResource(), this);
    }

    public LCESlidingView(Context aContext,
                            AttributeSet aAttr,
                            int aDefStyle) {
        super(aContext, aAttr, aDefStyle);
        inflate(getContext(), getLayoutResource(), this);
    }

    @CallSuper
    protected void initView() {
        dismissArrow = findViewById(R.id.dismiss_arrow);
        setViews(this);
    }

    /**
     * Fires the dismiss arrow's click handler, so it works only after initView has found the arrow
     * on attach.
     */
    public final void dismiss() {
        dismissArrow.callOnClick();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // initView runs first so the views are found before the presenter's onCreate.
        initView();

        setPresenter();
        getPresenter().setView(this);
        getPresenter().onCreate();
        WindowManager wm =  (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        height = size.y;
    }

    protected abstract void setPresenter();

    protected abstract int getLayoutResource();

    @Override
    protected void onDetachedFromWindow() {
        // onDestroy runs while the view is still bound; unsetView then detaches it.
        getPresenter().onDestroy();
        getPresenter().unsetView();
        super.onDetachedFromWindow();
    }

    protected T getPresenter() {
        return presenter;
    }

    protected void setViews(View rootView) {
        content = rootView.findViewById(R.id.content);
        error = rootView.findViewById(R.id.error);
        loading = rootView.findViewById(R.id.loading);

        final String message = "No content view set!";
        if (content == null) {
            throw new RuntimeException(message);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Example: setViewState(CONTENT) shows content and hides whichever of loading and error exist.
     * LOADING and ERROR need their children present, since those branches skip the null check.
     */
    public void setViewState(int aState) {
        state = aState;

        switch (aState) {
            case CONTENT:
                content.setVisibility(VISIBLE);

                if (loading != null) {
                    loading.setVisibility(GONE);
                }

                if (error != null) {
                    error.setVisibility(GONE);
                }

                break;

            case LOADING:
                content.setVisibility(GONE);
                loading.setVisibility(VISIBLE);

                if (error != null) {
                    error.setVisibility(GONE);
                }

                break;

            case ERROR:
                content.setVisibility(GONE);

                if (loading != null) {
                    loading.setVisibility(GONE);
                }

                error.setVisibility(VISIBLE);
                break;

            default:
                break;
        }
    }

}
