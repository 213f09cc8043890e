/*
 * Names a screen to open, using one of the int constants below, together with an optional Bundle
 * of arguments; both are fixed at construction.
 */
package com.brameno.android.ui.events;

import android.os.Bundle;

public class ViewEvent {
  /**
   * The codes run from 0 to 20 with no gaps or repeats, so a receiver can switch on getView
   * without two screens colliding.
   */
  public static final int EDIT_PROFILE         = 0;
  public static final int CHANGE_PASSWORD      = 1;
  public static final int GUEST_LIST           = 2;
  public static final int FREE_DATA            = 3;
  public static final int SSID_POPUP           = 4;
  public static final int EDIT_BILLING         = 5;
  public static final int SWITCHING            = 6;
  public static final int REFUEL_STORE         = 7;
  public static final int EDIT_PAYMENT         = 8;
  public static final int INTRO_PULSE          = 9;
  public static final int TRY_SUB              = 10;
  public static final int STORE                = 11;
  public static final int PRIVATE_MODE         = 12;
  public static final int SET_PASSPHRASE       = 13;
  public static final int ONBOARDING           = 14;
  public static final int CHANGE_NETWORK_NAME  = 15;
  public static final int CHANGE_SSID_MODAL    = 16;
  public static final int STORE_SELECT         = 17;
  public static final int PREMIUM_SWITCHING    = 18;
  public static final int ACCOUNTING           = 19;
  public static final int RECEIPT_MODAL        = 20;

  private int    view;
  private Bundle bundle;

  /**
   * Keeps the sender's Bundle reference as given, so any later change the sender makes to it shows
   * through getBundle.
   */
  public ViewEvent(int view, Bundle bundle) {
    this.view = view;
    this.bundle = bundle;
  }

  public int getView() {
    return view;
  }

  public Bundle getBundle() {
    return bundle;
  }
}
