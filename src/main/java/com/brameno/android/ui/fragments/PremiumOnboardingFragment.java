/*
 * Card that shows the premium onboarding layout with no further setup; it is stacked, so closing
 * it calls removeCardFragment.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class PremiumOnboardingFragment extends LayerFragment {

    @Override
    public boolean isStacked() {
        return true;
    }

    @Override
    protected int getResource() {
        return R.layout.fragment_premium_onboarding;
    }

    @Override
    protected View initView() {
        return rootView;
    }

}
