/*
 * A stacked layer that shows the refuel store layout and returns the inflated root unchanged; on
 * each resume it raises its view above its sibling views.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class RefuelStoreLiteMVP extends LayerFragment {

  @Override
  public void onResume() {
    super.onResume();
    if (getView() != null) {
      getView().bringToFront();
    }
  }

  @Override
  public boolean isStacked() {
    return true;
  }

  @Override
  protected View initView() {
    return rootView;
  }

  @Override
  protected int getResource() {
    return R.layout.fragment_refuel_store_mvp;
  }
}
