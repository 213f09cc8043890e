package com.brameno.android.ui.events;

import com.brameno.android.api.models.Subscription;

/**
 * Pairs a subscription with an integer tag that the receiver interprets.
 */
public class SubscriptionEvent {
  public Subscription sub;
  public int          tag;

  public SubscriptionEvent(Subscription subscription, int tag) {
    this.sub = subscription;
    this.tag = tag;
  }
}
