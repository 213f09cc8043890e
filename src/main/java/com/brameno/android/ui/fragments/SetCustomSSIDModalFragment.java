/*
 * A stacked layer that shows the custom SSID layout; initView adds no wiring and returns the
 * inflated root as is.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class SetCustomSSIDModalFragment extends LayerFragment {

  @Override
  public boolean isStacked() {
    return true;
  }

  @Override
  protected int getResource() {
    return R.layout.inflater_set_customer_ssid;
  }

  @Override
  protected View initView() {
    return rootView;
  }
}
