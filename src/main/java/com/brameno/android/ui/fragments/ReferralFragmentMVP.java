/*
 * Stacked card for the referral layout. Each onResume brings its view to the front so it draws
 * above its siblings, and closing it calls removeCardFragment.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class ReferralFragmentMVP extends LayerFragment {

    @Override
    public void onResume() {
        super.onResume();
        if(getView() != null) {
            getView().bringToFront();
        }
    }

    @Override
    protected int getResource() {
        return R.layout.inflater_referral;
    }

    @Override
    protected View initView() {
        return rootView;
    }

    @Override
    public boolean isStacked() {
        return true;
    }

}
