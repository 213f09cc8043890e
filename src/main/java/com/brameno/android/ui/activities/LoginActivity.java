/*
 * Runs the sign-in screen, where a tap on the sign-in button slides a login form card into the
 * card_fragment container. The forgot-password card is added over the login form rather than
 * replacing it, and currentFragment records which card is active; it decides what dismissing and
 * the back button do. The sign-in button is disabled while a card is open and re-enabled when a
 * card is dismissed back to the screen.
 */
package com.brameno.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.brameno.android.OAuthTokenStorage;
import com.brameno.android.R;
import com.brameno.android.ui.fragments.CheckInboxFragment;
import com.brameno.android.ui.fragments.ForgotPasswordFragment;
import com.brameno.android.ui.fragments.LayerFragment;
import com.brameno.android.ui.fragments.LoginFormFragment;
import com.brameno.android.ui.widget.textviews.KarmaTextView;

public class LoginActivity extends CardSwitchActivity {

    private static final String TAG = LoginActivity.class.getCanonicalName();

    KarmaTextView loginButton;

    private LayerFragment currentFragment;
    /**
     * Static, and replaced with a new instance on every onCreate.
     */
    private static OAuthTokenStorage tokenStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        tokenStorage = new OAuthTokenStorage(this);

        if (getActionBar() != null) getActionBar().hide();

        // A message passed as EXTRA_TEXT in the launching intent is shown once as a short toast.
        String msg = getIntent().getStringExtra(Intent.EXTRA_TEXT);

        if (msg != null) {
            int toastLength = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(this, msg, toastLength);
            toast.show();
        }


        setContentView(R.layout.activity_login);

        loginButton = (KarmaTextView) findViewById(R.id.sign_in_button);
        setButtons();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking starts here and is paired with the stop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    private void setButtons() {
        loginButton.setOnClickListener(accountLogin);
        loginButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Dims the button and drops its listener so no second card can be added while one is open.
     * setButtons reattaches the listener and restores the white text.
     */
    private void unsetButtons() {
        loginButton.setTextColor(getResources().getColor(R.color.white_75));
        loginButton.setOnClickListener(null);
    }

    private OnClickListener accountLogin = new OnClickListener() {

        @Override
        public void onClick(View v) {

            unsetButtons();

            currentFragment = new LoginFormFragment();
            // The delayed enter animation slides the form up.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.wait)
                    .add(R.id.card_fragment, currentFragment)
                    .commit();
        }
    };


    /**
     * Hides the keyboard first. From the forgot-password or check-inbox card it returns to the
     * login form. Otherwise it removes the card and re-enables sign-in. isSlide picks exit_down_out over wait.
     */
    public void dismissCardFragment(boolean isSlide) {

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        LayerFragment fragment = (LayerFragment) getFragmentManager().findFragmentById(R.id.card_fragment);

        // The branch follows currentFragment, not the fragment found in the container, so the
        // field must be kept in step with every add and remove.
        if (currentFragment instanceof ForgotPasswordFragment || currentFragment instanceof CheckInboxFragment) {
            returnLoginFragment(isSlide);

        } else {

            if (isSlide) {
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.exit_down_out)
                        .remove(fragment)
                        .commit();
            } else {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.wait)
                        .remove(fragment)
                        .commit();
            }

            // Clearing the field makes the next back press fall through to the default behaviour.
            currentFragment = null;
            setButtons();
        }
    }

    /**
     * Removes the top card and, after running the transaction at once, takes whatever card is left
     * in the container as currentFragment, or null if none; unlike dismissCardFragment it leaves
     * the sign-in button alone.
     */
    public void removeCardFragment(boolean isSlide) {

        LayerFragment fragment = (LayerFragment) getFragmentManager().findFragmentById(R.id.card_fragment);

        if (isSlide) {
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.exit_down_out)
                    .remove(fragment).commit();
        } else {
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.wait)
                    .remove(fragment).commit();
        }

        // Without this the lookup below would still find the card just removed, since commit only
        // schedules the transaction.
        getFragmentManager().executePendingTransactions();
        currentFragment = (LayerFragment) getFragmentManager().findFragmentById(R.id.card_fragment);
    }

    /**
     * Removing the top card uncovers the login form added beneath it. The new LoginFormFragment is
     * never added; it only marks the form as active, so the next dismiss takes the removal branch.
     */
    public void returnLoginFragment(boolean isSlide) {
        LayerFragment fragment = (LayerFragment) getFragmentManager().findFragmentById(R.id.card_fragment);

        currentFragment = new LoginFormFragment();

        if (isSlide) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.exit_down_out)
                    .remove(fragment)
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.wait)
                    .remove(fragment)
                    .commit();
        }
    }

    /**
     * Adds the forgot-password card on top of the current one instead of replacing it, so removing
     * it later reveals the login form again.
     */
    public void goForgotFragment() {
        LayerFragment fragment = (LayerFragment) getFragmentManager().findFragmentById(R.id.card_fragment);

        currentFragment = new ForgotPasswordFragment();

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.wait)
                .add(R.id.card_fragment, currentFragment)
                .commit();
    }

    /**
     * A check-inbox card in reset mode is created only when coming from the forgot-password card;
     * otherwise the existing currentFragment is the one added. The old top card is removed and the
     * new one added in one transaction.
     */
    public void goCheckFragment() {

        if (currentFragment instanceof ForgotPasswordFragment) {
            currentFragment = new CheckInboxFragment();
            ((CheckInboxFragment) currentFragment).setReset(true);
        }

        LayerFragment fragment = (LayerFragment) getFragmentManager().findFragmentById(R.id.card_fragment);

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.exit_down_out)
                .remove(fragment)
                .add(R.id.card_fragment, currentFragment)
                .commit();
    }

    /**
     * true gives the karma_marine background, false white.
     */
    public void switchBackground(boolean forRegister) {

        if (forRegister) {
            findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.karma_marine));
        } else {
            findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * With no card open the default back action runs; otherwise the open card is dismissed with
     * the slide-out animation.
     */
    public void onBackPressed() {

        if (currentFragment == null)
            super.onBackPressed();
        else dismissCardFragment(true);
    }

}
