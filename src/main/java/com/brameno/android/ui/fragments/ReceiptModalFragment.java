/*
 * Stacked card that shows the receipt modal layout with no further setup, so both ways of closing
 * it call removeCardFragment.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class ReceiptModalFragment extends LayerFragment {
    @Override
    public boolean isStacked() {
        return true;
    }

    @Override
    protected int getResource() {
        return R.layout.receipt_modal_fragment;
    }

    @Override
    protected View initView() {
        return rootView;
    }


}
