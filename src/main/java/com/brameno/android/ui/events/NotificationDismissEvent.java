/*
 * Carries one boolean, store, which is fixed at construction and read back through isStore.
 */
package com.brameno.android.ui.events;

public class NotificationDismissEvent {
  boolean store;

  public NotificationDismissEvent(boolean store) {
    this.store = store;
  }

  public boolean isStore() {
    return store;
  }
}
