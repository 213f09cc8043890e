/*
 * Unstacked card that shows the private mode layout, so closing it goes through
 * dismissCardFragment.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class PrivateViewFragment extends LayerFragment {
    @Override
    protected int getResource() {
        return R.layout.fragment_private_mode;
    }

    @Override
    protected View initView() {
        return rootView;
    }


}
