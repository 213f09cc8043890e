/*
 * Shows a bottom banner that slides up to report one of three conditions (no connection, failed
 * subscription payment, used-up data) and slides back down when hidden. Each show method sets the
 * text and background colour, starts the slide-in through showView, and either attaches or removes
 * a click handler that forwards taps to the presenter. hideNotification reverses this. An integer
 * state records which condition is on screen, so callers can ask through the is methods without
 * reading the view.
 */
package com.brameno.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.presenter.PersistentNotificationPresenter;

public class PersistentNotificationView extends MVPView {

    PersistentNotificationPresenter presenter;

    TextView textView;

    /**
     * 0 means hidden, 1 no internet, 2 payment failed and 3 out of data; only the show methods and
     * hideNotification write it.
     */
    private int viewState = 0;

    public PersistentNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersistentNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.layout_persistant_notification;
    }

    @Override
    protected PersistentNotificationPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void setPresenter() {
        if (presenter == null) {
            presenter = new PersistentNotificationPresenter();
        }

    }

    @Override
    protected void initView() {
        // Starts the banner pushed down by its own height so the slide-in has a distance to
        // travel.
        setTranslationY(getHeight());
        textView = (TextView) findViewById(R.id.text);
    }

    /**
     * Animates translationY from wherever it currently is to 0, so a call while already shown
     * moves nothing visibly. The view is made visible when the animation starts because hideView
     * leaves it GONE.
     */
    public void showView() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(PersistentNotificationView.this, "translationY", getTranslationY(), 0));

        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }
        });
        animatorSet.start();
    }

    public void hideView() {
        // Skips the animation when the banner already sits at its hidden offset, so a second hide
        // does not briefly set it back to VISIBLE.
        if (getHeight() != getTranslationY()) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Slides from the current offset, so a hide started mid-show continues from where the
            // view is.
            animatorSet.playTogether(ObjectAnimator
                            .ofFloat(PersistentNotificationView.this, "translationY", getTranslationY(),
                                    getHeight()));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                }
            });
            animatorSet.start();
        }
    }

    public void setUpdateClick() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only reach the presenter while a listener is attached, which the payment
                // and data states do and the no-internet state does not.
                getPresenter().buttonClicked();
            }
        });
    }

    public void unsetUpdateClick() {
        this.setOnClickListener(null);
    }

    public void showNoInternet() {
        textView.setText(getResources().getString(R.string.persistent_no_internet));
        showView();
        unsetUpdateClick();
        this.setBackgroundColor(getResources().getColor(R.color.karma_blue));
        unsetUpdateClick();
        viewState = 1;
    }

    public void showUpdatePayment() {
        textView.setText("Your subscription payment failed.");
        showView();
        setUpdateClick();
        this.setBackgroundColor(getResources().getColor(R.color.karma_orange));
        viewState = 2;
    }

    public void showOutOfData() {
        textView.setText("You’ve used up your data for this period.");
        showView();
        setUpdateClick();
        this.setBackgroundColor(getResources().getColor(R.color.karma_orange));
        viewState = 3;
    }

    /**
     * The state drops to 0 at once, so the is methods report hidden while the slide-out is still
     * running.
     */
    public void hideNotification() {
        hideView();
        textView.setText(null);
        unsetUpdateClick();
        viewState = 0;
    }

    public boolean isNoInternet() {
        return viewState == 1;
    }

    public boolean isUpdatePayment() {
        return viewState == 2;
    }

    public boolean isOutOfData() {
        return viewState == 3;
    }
}
