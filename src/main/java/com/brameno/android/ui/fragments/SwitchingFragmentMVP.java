/*
 * A stacked layer for the switching layout that adds no view wiring; on each resume it brings its
 * root view to the front, so it draws above the siblings in its parent.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class SwitchingFragmentMVP extends LayerFragment {
  private static final String TAG = SwitchingFragmentMVP.class.getSimpleName();

  public SwitchingFragmentMVP() {

  }

  @Override
  public void onResume() {
    super.onResume();
    if (getView() != null) {
      getView().bringToFront();
    }
  }

  @Override
  protected View initView() {
    return rootView;
  }

  @Override
  protected int getResource() {
    return R.layout.inflater_switching;
  }

  @Override
  public boolean isStacked() {
    return true;
  }
}
