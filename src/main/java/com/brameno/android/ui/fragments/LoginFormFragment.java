/*
 * Email and password sign-in card shown inside a LoginActivity. initView wires the focus styling,
 * makes the Enter key submit and enables the buttons. A login tap disables the buttons and then
 * calls attemptLogin, which validates the fields locally and, if they pass, subscribes to
 * LoginClient. On success it stores the OAuth token, installs a new Session on the API client,
 * opens DesktopActivity and finishes the current activity. On failure it re-enables the buttons
 * and shows one of two error dialogs, and the attempting flag blocks overlapping attempts.
 */
package com.brameno.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brameno.android.KarmaApplication;
import com.brameno.android.OAuthTokenStorage;
import com.brameno.android.R;
import com.brameno.android.api.auth.LoginClient;
import com.brameno.android.api.auth.Session;
import com.brameno.android.ui.activities.DesktopActivity;
import com.brameno.android.ui.activities.LoginActivity;
import com.brameno.android.ui.widget.KarmaProgressButton;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;

import rx.Subscription;

public class LoginFormFragment extends LayerFragment {
    private static final String TAG = LoginFormFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance and rebuilt with the current activity on each
     * onCreate.
     */
    private static OAuthTokenStorage tokenStorage;

    private EditText email;
    private EditText password;
    private TextView emailTitle;
    private View underline;
    private TextView passwordTitle;
    private View passwordUnderline;
    private KarmaProgressButton loginButton;
    private TextView forgotPassword;

    private String emailString;

    /**
     * Separate from the inherited CardSwitchActivity field; the cast in onCreate requires the host
     * activity to be a LoginActivity.
     */
    private LoginActivity context;

    private LoginClient loginClient;

    /**
     * Set at the start of attemptLogin and cleared only on validation failure or login error.
     * After a success it stays true while the activity finishes.
     */
    boolean attempting;

    private Subscription loginSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (LoginActivity) getActivity();
        tokenStorage = new OAuthTokenStorage(getActivity());
    }

    /**
     * The buttons are disabled before the attempt, so a second tap during loading has no listener
     * to fire.
     */
    private View.OnClickListener accountLogin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            unsetButtons();
            attemptLogin();
        }
    };
    private View.OnClickListener forgotClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            context.goForgotFragment();
        }
    };

    @Override
    public int getResource() {
        return R.layout.fragment_login_form;
    }

    @Override
    public View initView() {
        loginButton = (KarmaProgressButton) rootView.findViewById(R.id.submit_button);
        forgotPassword = (TextView)rootView.findViewById(R.id.forgot_password);

        email = (EditText)rootView.findViewById(R.id.email_edit);
        password = (EditText)rootView.findViewById(R.id.password_edit);
        emailTitle = (TextView)rootView.findViewById(R.id.edit_text_title);
        underline = rootView.findViewById(R.id.underline);
        passwordTitle = (TextView)rootView.findViewById(R.id.password_text_title);
        passwordUnderline = rootView.findViewById(R.id.underline_password);

        // The label and underline take the field's focus as their selected state, so their
        // appearance follows focus.
        email.setOnFocusChangeListener((view, hasFocus) -> {
            emailTitle.setSelected(hasFocus);
            underline.setSelected(hasFocus);
        });

        email.setOnFocusChangeListener((view, hasFocus) -> {
            emailTitle.setSelected(hasFocus);
            underline.setSelected(hasFocus);
        });

        password.setOnFocusChangeListener((view, hasFocus) -> {
            passwordTitle.setSelected(hasFocus);
            passwordUnderline.setSelected(hasFocus);
        });

        // The Enter key arrives as IME_NULL and goes through performClick, so it is ignored while
        // the button's listener is removed. Returning false for other actions leaves them to the
        // default handling.
        password.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if(actionId == EditorInfo.IME_NULL) {
                loginButton.performClick();
                return true;
            }
            return false;
        });

        loginClient = new LoginClient();

        setButtons();

        return rootView;
    }

    /**
     * Reverses unsetButtons; releasing the scroll lock also restores the dismiss arrow's listener.
     */
    private void setButtons() {
        loginButton.setOnClickListener(accountLogin);
        loginButton.showButtonText();
        forgotPassword.setOnClickListener(forgotClick);
        setScrollLock(false);
    }

    private void unsetButtons() {
        loginButton.setOnClickListener(null);
        forgotPassword.setOnClickListener(null);
        loginButton.showLoading();
        setScrollLock(true);
    }

    private void startMainActivity() {
        Intent intent = new Intent(getActivity(), DesktopActivity.class);
        startActivity(intent);
        // Finishing the activity keeps the back button from returning to the login screen.
        getActivity().finish();
    }

    public void attemptLogin() {
        if (attempting) return;

        attempting = true;
        setScrollLock(true);

        // Reset errors.
        email.setError(null);
        password.setError(null);

        emailString = email.getText().toString();
        String passwordString = password.getText().toString();

        // The password is checked before the email, so when both fields fail, focusView ends on
        // the email field. For example, with both fields empty, both errors are shown and the
        // email field gets focus.
        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(passwordString)) {
            password.setError(getString(R.string.error_field_required));
            focusView = password;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(emailString)) {
            email.setError(getString(R.string.error_field_required));
            focusView = email;
            cancel = true;
        } else if (!emailString.contains("@")) {
            email.setError(getString(R.string.error_invalid_email));
            focusView = email;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            attempting = false;
            setButtons();
        } else {
            loginSubscription = loginClient.getLoginWithPassword(emailString, passwordString).subscribe(next -> {
                // The token is persisted before the session is built from it and handed to the API
                // client.
                tokenStorage.store(next.getOAuthToken());

                Session.setCurrentSession(new Session(getActivity().getApplicationContext(), next.getOAuthToken()));
                KarmaApplication.getApiClient().setSession(Session.getCurrentSession());

                startMainActivity();
            }, error -> {
                attempting = false;
                setButtons();
                Log.e(TAG, "Errored: ", error);

                // An OAuthProblemException is treated as a wrong password; any other error opens
                // the generic LoginErrorFragment.
                if(error instanceof OAuthProblemException) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Oops, incorrect password.")
                            .setMessage("Looks like you've entered the wrong password, try again")
                            .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Dismissing this alert also closes the login card.
                                    context.dismissCardFragment(true);
                                }
                            }).setCancelable(false);

                    final AlertDialog alertDialog = builder.create();
                    // The positive button is recolored in onShow, once the dialog has been shown.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.karma_orange));
                        }
                    });
                    alertDialog.show();
                } else {
                    DialogFragment errorFragment = new LoginErrorFragment();
                    errorFragment.show(getFragmentManager(), null);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending login so its callbacks do not run against a destroyed fragment.
        if (loginSubscription != null) loginSubscription.unsubscribe();
    }

    /**
     * Public and static, so the framework can recreate it through its no-argument constructor.
     */
    public static class LoginErrorFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Oops, something went wrong")
                    .setMessage("Let us know and we'll try to fix it")
                    .setNeutralButton("Dismiss", (dialogInterface, which) -> dismiss());

            return builder.create();
        }
    }

}
