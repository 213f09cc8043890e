/*
 * Shows the usage layout, returns the inflated root unchanged and keeps the base class's stacking
 * setting.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class UsageFragmentMVP extends LayerFragment {

  @Override
  protected View initView() {
    return rootView;
  }

  @Override
  protected int getResource() {
    return R.layout.fragment_usage_mvp;
  }
}
