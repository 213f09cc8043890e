/*
 * Describes a notification to show. It holds a message, an int tone taken from the constants
 * below, a darken flag, and an optional action with its label and click listener. Subclasses use
 * the protected constructor and then call setTone, while other callers pass the tone directly.
 */
package com.brameno.android.ui.events;

import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationEvent {
  public static final int GCM                  = 0;
  public static final int STORE                = 1;
  public static final int NEUTRAL              = 2;
  /**
   * NEUTRAL and ACCOUNT share the value 2, so isTone returns the same answer for both.
   */
  public static final int ACCOUNT              = 2;
  public static final int USAGE                = 3;

  private int                 tone;
  protected String            message;
  protected boolean           darken;
  protected boolean           actionable;
  protected String            actionText;
  protected View.OnClickListener action = null;

  protected int     notificationType = 0;

  public static final int NEGATIVE = 0;
  public static final int POSITIVE = 1;

   /**
    * Tone is kept only in source and lists no allowed values, so it marks tone parameters without
    * restricting which ints they take.
    */
   @Retention(RetentionPolicy.SOURCE)
    public @interface Tone{};

    /**
     * Ignores code and leaves tone at its default of 0, which equals GCM, until a subclass calls
     * setTone.
     */
    protected  NotificationEvent(int code, String message) {
      this.message = message;
      this.notificationType = 0;
    }

    public NotificationEvent(String message, @Tone int tone) {
      this.tone = tone;
      this.message = message;
    }

    @Tone
    public int getTone() {
      return tone;
    }

    public boolean isTone(int value) {
      return (tone == value);
    }

    protected void setTone(@Tone int tone) {
      this.tone = tone;
    }

  public String getMessage() {
    return message;
  }

  public boolean isDarkened() {
    return darken;
  }

  public boolean isActionable() {
    return actionable;
  }

  public String getActionText() {
    return actionText;
  }

  public View.OnClickListener getAction() {
    return action;
  }

  public void setDarken(boolean darken) {
    this.darken = darken;
  }

  /**
   * Sets all three action fields together, so passing false with a null label and null listener
   * clears the action.
   */
  public void setActionable(boolean actionable, String actionText, View.OnClickListener action) {
    this.actionable = actionable;
    this.actionText = actionText;
    this.action = action;
  }

}
