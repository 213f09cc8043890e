/*
 * Switches among three child views found by id (content, loading and error), showing the one that
 * matches the requested ViewState and hiding the other two. setViews must run before setViewState,
 * and getState returns the last state that was set.
 */
package com.brameno.android.ui.fragments;

import android.app.Fragment;
import android.view.View;

import com.brameno.android.R;

public class LoaderFragment extends Fragment {
    /**
     * Null until the first call to setViewState.
     */
    private ViewState state;

    private View content;
    private View error;
    private View loading;

    public enum ViewState {
        CONTENT(0),
        LOADING(1),
        ERROR(2);

        private int value;

        ViewState(int value) {
            this.value = value;
        }
    }

    /**
     * Each lookup yields null when the layout lacks that id.
     */
    protected void setViews(View rootView) {
        content = rootView.findViewById(R.id.content);
        error = rootView.findViewById(R.id.error);
        loading = rootView.findViewById(R.id.loading);
    }

    protected ViewState getState() {
        return state;
    }

    /**
     * The content view must exist for every state. The loading view is required only for LOADING
     * and the error view only for ERROR, and the other views are null-checked.
     */
    protected void setViewState(ViewState state) {
        this.state = state;

        switch (state) {
            case CONTENT:
                content.setVisibility(View.VISIBLE);
                if(loading != null) loading.setVisibility(View.GONE);
                if(error != null) error.setVisibility(View.GONE);
                break;
            case LOADING:
                content.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                if(error != null) error.setVisibility(View.GONE);
                break;
            case ERROR:
                content.setVisibility(View.GONE);
                if(loading != null) loading.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                break;
        }
    }

}
