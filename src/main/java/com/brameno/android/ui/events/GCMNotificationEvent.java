/*
 * Builds a NotificationEvent from a message string and sets its tone to the GCM constant.
 */
package com.brameno.android.ui.events;

public class GCMNotificationEvent extends NotificationEvent {

  public GCMNotificationEvent(String event) {
    super(NotificationEvent.GCM, event);
    setTone(GCM);
  }
}
