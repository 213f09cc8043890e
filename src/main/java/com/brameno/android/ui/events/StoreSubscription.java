package com.brameno.android.ui.events;

import com.brameno.android.api.models.Subscription;

/**
 * Event carrying one subscription, which getSub returns unchanged.
 */
public class StoreSubscription {
  Subscription sub;

  public StoreSubscription(Subscription sub) {
    this.sub = sub;
  }

  public Subscription getSub() {
    return sub;
  }
}
