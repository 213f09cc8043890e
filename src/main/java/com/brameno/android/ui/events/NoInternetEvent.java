/*
 * Carries one boolean, notConnected, which is fixed at construction and read back through
 * isNotConnected.
 */
package com.brameno.android.ui.events;

public class NoInternetEvent {
  boolean notConnected;

  public NoInternetEvent(boolean notConnected) {
    this.notConnected = notConnected;
  }

  public boolean isNotConnected() {
    return notConnected;
  }
}
