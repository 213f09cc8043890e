/*
 * Shows the inflater_device_list layout with no setup of its own, because initView returns
 * rootView unchanged, and the state-saving override only defers to the superclass.
 */
package com.brameno.android.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.brameno.android.R;

public class DeviceListFragmentMVP extends LayerFragment {
  private static final String TAG = DeviceListFragmentMVP.class.getSimpleName();

  @Override
  protected View initView() {
    return rootView;
  }

  @Override
  protected int getResource() {
    return R.layout.inflater_device_list;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

}
