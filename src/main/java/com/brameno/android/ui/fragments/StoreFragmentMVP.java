/*
 * A store layer whose mode comes from a StoreType set before initView runs. Refuel and pulse types
 * flag the NewStoreView inside the layout, while normal or null leave it untouched. StoreType maps
 * to and from lowercase strings, and stacking is set by the caller rather than fixed.
 */
package com.brameno.android.ui.fragments;

import android.view.View;

import com.brameno.android.R;
import com.brameno.android.ui.view.NewStoreView;

public class StoreFragmentMVP extends LayerFragment {

  public enum StoreType {
    NORMAL("normal"),
    REFUEL("refuel"),
    PULSE("pulse");

    public String stringValue;
    StoreType(String value) {
      stringValue = value;
    }

    /**
     * Matching ignores case, so "Refuel" gives REFUEL; null, empty or unknown text gives null.
     */
    public static StoreType fromString(String text) {
      if(text != null && !text.isEmpty()) {
        for(StoreType sort : StoreType.values()) {
          if(text.equalsIgnoreCase(sort.stringValue)) {
            return sort;
          }
        }
      }
      return null;
    }
  }

  StoreType type;

  public StoreFragmentMVP () {}

  public void setType(StoreType storeType) {
    this.type = storeType;
  }

  public void setStacked(boolean stacked) {
    this.stacked = stacked;
  }

  @Override
  protected View initView() {
    // Returning early here avoids the NullPointerException that a switch on a null enum would
    // throw.
    if (type == null) {
      return rootView;
    }

    switch (type) {
      case NORMAL:
        break;
      case REFUEL:
        ((NewStoreView) rootView.findViewById(R.id.real_view)).setRefuelStore(true);
        break;
      case PULSE:
        ((NewStoreView) rootView.findViewById(R.id.real_view)).setAllPulse(true);
        break;
    }

    return rootView;
  }

  @Override
  protected int getResource() {
    return R.layout.fragment_store_mvp;
  }
}
