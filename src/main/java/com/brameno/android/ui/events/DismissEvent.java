/*
 * Carries a single int position, set at construction and read through getPosition.
 */
package com.brameno.android.ui.events;

public class DismissEvent {
  int position;

  public DismissEvent(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }
}
