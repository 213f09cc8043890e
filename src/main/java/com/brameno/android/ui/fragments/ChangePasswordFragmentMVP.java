/*
 * Shows the inflater_change_password layout unchanged and always reports itself as stacked. Each
 * resume moves its view to the front of its parent so it stays on top of sibling views.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class ChangePasswordFragmentMVP extends LayerFragment {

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
    return R.layout.inflater_change_password;
  }

  @Override
  public boolean isStacked() {
    return true;
  }
}
