/*
 * Shows the inflater_account layout through LayerFragment with no setup of its own, because
 * initView returns rootView unchanged. setStacked writes the inherited stacked field directly, and
 * the state-saving override only defers to the superclass.
 */
package com.brameno.android.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.brameno.android.R;

public class AccountFragmentMVP extends LayerFragment {
  private static final String TAG = AccountFragmentMVP.class.getSimpleName();

  public void setStacked(boolean stacked) {
    this.stacked = stacked;

  }

  @Override
  protected View initView() {
    return rootView;
  }

  @Override
  protected int getResource() {
    return R.layout.inflater_account;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }
}
