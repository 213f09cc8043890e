/*
 * A stacked layer that shows the password-setting layout, returns the inflated root unchanged and
 * attaches no listeners.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;

public class SetPassphraseFragment extends LayerFragment {

  @Override
  public boolean isStacked() {
    return true;
  }

  @Override
  protected int getResource() {
    return R.layout.set_password_fragment;
  }

  @Override
  protected View initView() {
    return rootView;
  }
}
