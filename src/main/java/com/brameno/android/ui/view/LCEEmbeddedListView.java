/*
 * Adds loading, content and error switching to an embedded list view. The base class inflates the
 * layout and calls initView from onFinishInflate, which finds the three children by id.
 * setViewState then shows the child matching the state, hides the others, and records the state
 * for getState.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brameno.android.R;

/**
 * Loading-Content-Error (LCE) embedded list view.
 */
public abstract class LCEEmbeddedListView extends MVPEmbeddedListView {

    public static final int CONTENT = 0;

    public static final int LOADING = 1;

    public static final int ERROR = 2;

    /**
     * Holds the last value passed to setViewState, even one outside CONTENT, LOADING and ERROR. It
     * starts as 0, which is CONTENT.
     */
    private int state;

    private View content, error, loading;

    public LCEEmbeddedListView(Context aContext,
                               AttributeSet aAttr) {
        super(aContext, aAttr);
    }

    @Override
    protected void initView() {
        setViews(this);
    }

    /**
     * Only the content view is required: a layout without R.id.content throws a RuntimeException
     * here. Missing error or loading views are skipped later by the null checks.
     */
    private void setViews(View rootView) {
        content = rootView.findViewById(R.id.content);
        error = rootView.findViewById(R.id.error);
        loading = rootView.findViewById(R.id.loading);

        final String message = "No content view set!";
        if (content == null) {
            throw new RuntimeException(message);
        }
    }

    protected int getState() {
        return state;
    }

    /**
     * Example: setViewState(LOADING) hides content, shows loading if present and hides error if
     * present. An unknown value such as 5 is stored but leaves visibility unchanged.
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

                if (loading != null) {
                    loading.setVisibility(VISIBLE);
                }

                if (error != null) {
                    error.setVisibility(GONE);
                }

                break;

            case ERROR:
                content.setVisibility(GONE);

                if (loading != null) {
                    loading.setVisibility(GONE);
                }

                if (error != null) {
                    error.setVisibility(VISIBLE);
                }
                break;

            default:
                break;
        }
    }
}
