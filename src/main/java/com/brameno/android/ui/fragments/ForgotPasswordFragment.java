/*
 * Lets the user request a password reset by email. onCreate casts the host to LoginActivity and
 * builds a Volley request queue, then initView binds the views and calls setupKeyNButtons to arm
 * the submit button. A click disables the button and the field, hides the keyboard, and then
 * either sends the reset request through the app's API client or shows an email-required dialog.
 * Success moves the host to its check fragment, while every failure path and the empty-email path
 * re-arm the controls and show a dialog chosen by the kind of error.
 */
package com.brameno.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brameno.android.KarmaApplication;
import com.brameno.android.R;
import com.brameno.android.ui.DialogUtil;
import com.brameno.android.ui.activities.LoginActivity;

public class ForgotPasswordFragment extends LayerFragment {
  static final String TAG = ForgotPasswordFragment.class.getSimpleName();
  /**
   * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
   * throws ClassCastException.
   */
  LoginActivity context;
  TextView resetPassword;
  EditText email;
  private TextView emailTitle;
  private View     underline;
  /**
   * Created in onCreate, started by each setupKeyNButtons call, and stopped in onDestroy.
   */
  private RequestQueue requestQueue;

  View.OnClickListener reset = new View.OnClickListener() {
    @Override
    public void onClick(View view) {

      // Removing the listener and focusability first keeps further taps and edits out while the
      // request is pending, and the dimmed text color shows the disabled state.
      resetPassword.setOnClickListener(null);
      email.setFocusable(false);
      resetPassword.setTextColor(getResources().getColor(R.color.white_75));
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(email.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      // Only the length is checked, so a field holding a single space (length 1) is still sent.
      if (email.getText().toString().length() > 0) {
        KarmaApplication.getApiClient()
            .getResetPasswordObservable(requestQueue, email.getText().toString(), TAG)
            .subscribe(
                next -> {
                  // Restores the full white color before the host activity switches to the check
                  // screen.
                  resetPassword.setTextColor(getResources().getColor(R.color.white));
                  context.goCheckFragment();
                },
                error -> {
                  // Errors with no VolleyError cause leave volleyError null and fall through to the
                  // contact-us dialog.
                  VolleyError volleyError = null;
                  if (error.getCause() instanceof VolleyError) {
                    volleyError = (VolleyError) error.getCause();
                  }
                  // Re-arms the button and field before any dialog is shown, so the user can retry
                  // once it is dismissed.
                  setupKeyNButtons();

                  NetworkResponse response = null;
                  if (volleyError != null) {
                    response = volleyError.networkResponse;
                  }
                  // NoConnectionError is checked first because such an error may carry no
                  // response. A 404 status shows the unknown-email dialog, and any other status,
                  // such as 500, or no response at all falls through to contact-us.
                  if (volleyError != null && volleyError instanceof NoConnectionError) {
                    DialogUtil.show(R.string.offline_try_again, R.string.password_not_reset, getActivity());
                  } else if (response != null && response.statusCode == 404) {
                    DialogUtil.show(R.string.unknown_email, R.string.password_not_reset, getActivity());
                  } else {
                    DialogUtil.show(R.string.contact_us, R.string.password_not_reset, getActivity());
                  }
                });
      } else {
        // An empty field never reaches the API, and the controls are re-armed at once so the user
        // can type an address and resubmit.
        DialogUtil.show(R.string.email_try_again, R.string.email_required, getActivity());
        setupKeyNButtons();
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = (LoginActivity) getActivity();
    requestQueue = Volley.newRequestQueue(context);
  }

  @Override
  public int getResource() {
    return R.layout.fragment_forgot_password;
  }

  @Override
  public View initView() {

    resetPassword = (TextView) rootView.findViewById(R.id.submit_button);
    email = (EditText) rootView.findViewById(R.id.email_edit);
    emailTitle = (TextView) rootView.findViewById(R.id.edit_text_title);
    underline = rootView.findViewById(R.id.underline);

    email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        // Mirrors focus onto the selected state of the title and underline, so their state-based
        // styling follows the active field.
        emailTitle.setSelected(hasFocus);
        underline.setSelected(hasFocus);
      }
    });
    email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // IME_NULL is the action id reported for the Enter key, so pressing Enter submits through
        // a simulated click. Other actions return false and keep their default handling.
        if (actionId == EditorInfo.IME_NULL) {
          resetPassword.performClick();
          return true;
        } else {
          return false;
        }
      }
    });
    setupKeyNButtons();
    return rootView;
  }

  /**
   * Arms the form. It is called from initView and after each failed or skipped request, and each
   * call also calls start on the request queue.
   */
  final void setupKeyNButtons() {
    requestQueue.start();
    resetPassword.setOnClickListener(reset);
    email.setFocusable(true);
    email.setFocusableInTouchMode(true);
    resetPassword.setTextColor(getResources().getColor(R.color.white));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the queue's dispatchers once the fragment is destroyed.
    requestQueue.stop();
  }
}
