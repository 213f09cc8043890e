/*
 * Shows the check-inbox layout and arms its submit button. When reset is set, initView swaps the
 * secondary text for the reset-password message. In that mode, when the host is a LoginActivity,
 * the button calls returnLoginFragment(true). Without reset, the button does nothing.
 */
package com.brameno.android.ui.fragments;

import android.view.View;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.ui.activities.LoginActivity;

public class CheckInboxFragment extends LayerFragment {

  boolean reset;

  @Override
  public int getResource() {
    return R.layout.fragment_check_inbox;
  }

  /**
   * Must be called before initView to change the text, while the click handler reads the flag's
   * value at the moment of the click.
   */
  public void setReset(boolean reset) {
    this.reset = reset;
  }

  @Override
  public View initView() {
    if (reset) {
      ((TextView) rootView.findViewById(R.id.secondary_text)).setText(getResources().getString(R.string.check_reset_password));
    }

    rootView.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (context instanceof LoginActivity) {

          if (reset) {
            ((LoginActivity) context).returnLoginFragment(true);
          }
        }
      }
    });
    return rootView;
  }
}
