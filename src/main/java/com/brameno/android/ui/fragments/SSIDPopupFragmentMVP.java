/*
 * A stacked layer that shows the SSID layout, registers itself as change listener on the sliding
 * container and unlocks scrolling during init. Scroll lock and the dismiss arrow's click handler
 * are switched together: unlocked means the arrow scrolls the container away, and locked removes
 * that handler.
 */
package com.brameno.android.ui.fragments;

import android.annotation.SuppressLint;
import android.view.View;

import com.brameno.android.R;
import com.brameno.android.ui.view.SSIDPopupView;
import com.brameno.android.ui.widget.layouts.RelativeScrollLayout;

public class SSIDPopupFragmentMVP extends LayerFragment {
  RelativeScrollLayout sliding;

  @Override
  protected int getResource() {
    return R.layout.inflater_ssid;
  }

  @SuppressLint("CutPasteId")
  @Override
  protected View initView() {
    sliding = (RelativeScrollLayout) rootView.findViewById(R.id.sliding);
    sliding.addOnViewChangeListener(this);

    rootView.setOnClickListener(null);

    setScrollLock(false);

    // The same id is read twice, once as RelativeScrollLayout and once as SSIDPopupView, so the
    // one view behind it must satisfy both casts or a ClassCastException follows.
    view = (SSIDPopupView) rootView.findViewById(R.id.sliding);
    return rootView;
  }

  @Override
  protected void setScrollLock(boolean lock) {
    // Before initView assigns sliding, this call does nothing at all.
    if (sliding != null) {
      sliding.setScrollLock(lock);
      if (!lock) {
        if (dismissArrow != null) {
          dismissArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (context != null) {
                sliding.scrollAway(10);
              }
            }
          });
        }
      } else {
        if (dismissArrow != null) {
          dismissArrow.setOnClickListener(null);
        }
      }
    }
  }

  SSIDPopupView view;

  @Override
  public boolean isStacked() {
    return true;
  }
}
