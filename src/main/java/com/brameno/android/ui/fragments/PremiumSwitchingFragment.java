/*
 * Stacked card for the premium switching layout. On each resume it brings its view to the front of
 * its parent, so it draws above sibling cards added later.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class PremiumSwitchingFragment extends LayerFragment {
    private static final String TAG = PremiumSwitchingFragment.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        if(getView() != null) {
            getView().bringToFront();
        }
    }

    @Override
    protected View initView() {
        return rootView;
    }

    @Override
    protected int getResource() {
        return R.layout.inflater_premium_switching;
    }

    @Override
    public boolean isStacked() {
        return true;
    }
}
