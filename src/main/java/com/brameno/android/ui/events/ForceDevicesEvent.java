/*
 * Carries no data, so the event's type alone is its whole message.
 */
package com.brameno.android.ui.events;

public class ForceDevicesEvent {
  public ForceDevicesEvent() {
  }
}
