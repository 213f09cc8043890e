/*
 * A non-stacked layer that shows the store selection layout and returns the inflated root without
 * further setup.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class StoreSelectFragment extends LayerFragment {
  @Override
  public boolean isStacked() {
    return false;
  }

  @Override
  protected View initView() {
    return rootView;
  }

  @Override
  protected int getResource() {
    return R.layout.fragment_store_select;
  }
}
