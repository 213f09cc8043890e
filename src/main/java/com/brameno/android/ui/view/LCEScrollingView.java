/*
 * Gives a LayerView loading, content and error states, with the presenter typed as T. initView
 * first runs the LayerView setup, which finds the dismiss arrow, and then looks up the three state
 * children. setViewState switches their visibility and records the state. Subclasses still supply
 * setPresenter and the layout.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brameno.android.R;
import com.brameno.android.presenter.LayerViewPresenter;

/**
 * Loading-Content-Error (LCE) scrolling layer view.
 */
public abstract class LCEScrollingView<T extends LayerViewPresenter> extends LayerView {

    public static final int CONTENT = 0;

    public static final int LOADING = 1;

    public static final int ERROR = 2;

    protected int state;

    protected View content, error, loading;

    public LCEScrollingView(Context aContext,
                            AttributeSet aAttr) {
        super(aContext, aAttr);
    }

    public LCEScrollingView(Context aContext,
                            AttributeSet aAttr,
                            int aDefStyle) {
        super(aContext, aAttr, aDefStyle);
    }

    @Override
    protected T getPresenter() {
        // presenter is held in the raw LayerView field, so this is an unchecked cast. If
        // setPresenter stores some other type, the ClassCastException surfaces where the result is
        // used as T.
        return (T) presenter;
    }

    @Override
    protected void initView() {
        super.initView();
        setViews(this);
    }

    /**
     * This is protected so a subclass can look the children up under a different root. Content is
     * mandatory; error and loading may be absent when using CONTENT.
     */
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
     * Example: setViewState(ERROR) hides content, hides loading if present and shows error.
     * LOADING needs R.id.loading and ERROR needs R.id.error, since those branches skip the null
     * check.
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

    /**
     * Redeclared abstract, so each concrete subclass must create its own presenter.
     */
    @Override
    protected abstract void setPresenter();
}
