/*
 * Moves a subscription-switching screen through a series of states. setSubscription or setRefuel
 * fills the copy and inflates one details stub. submitLoading then swaps the purchase button for a
 * progress bar, and returnReady, setPaymentInfoNull or setRefuelCompletion ends the attempt. In
 * the subscription and refuel states, purchase taps go to switchSubscription on the shared
 * SwitchingPresenter singleton, so every instance of this view talks to one presenter. The two
 * question panels are inflated lazily on their first toggle, and each panel's selected flag
 * records whether it is expanded.
 */
package com.brameno.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.presenter.SwitchingPresenter;
import com.brameno.android.ui.ViewAnimatorUtil;
import com.brameno.android.ui.widget.EmbeddedScrollView;

/**
 * This is a view used to allow users to switch between different subscription types and toggle on/off current subscriptions
 */
public class SwitchingView extends LayerView<SwitchingPresenter> {

    /**
     * the class's TAG
     */
    private static final String TAG = SwitchingView.class.getSimpleName();
    protected ProgressBar submitProgress;
    protected TextView switchSubmit;
    protected TextView switchExp;
    /**
     * Holds whichever details stub setSubscription or setRefuel last looked up; once inflated, it
     * is only a leftover reference.
     */
    protected ViewStub stub;
    /**
     * Stays null until toggleExpandRefuelQuestions first inflates its stub. After that the cached
     * panel is reused, so the stub is never inflated twice.
     */
    protected LinearLayout refuelQuestions;
    protected LinearLayout subscriptionQuestions;
    protected TextView questions;
    protected RelativeLayout purchaseContainer;
    protected TextView switchTitle;
    /**
     * Only setPaymentInfoNull makes this visible.
     */
    private NoPaymentView noPaymentContainer;
    private ScrollView scrollView;

    /**
     * Instantiates a new Switching view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public SwitchingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Switching view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public SwitchingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        super.initView();
        switchTitle = (TextView) findViewById(R.id.switch_title);
        switchExp = (TextView) findViewById(R.id.switch_exp);
        switchSubmit = (TextView) findViewById(R.id.switch_purchase_button);
        purchaseContainer = (RelativeLayout) findViewById(R.id.switch_purchase_container);
        submitProgress = (ProgressBar) findViewById(R.id.switch_order_progress);
        questions = (TextView) findViewById(R.id.switching_questions);
        noPaymentContainer = (NoPaymentView) findViewById(R.id.switching_no_payment_container);
        scrollView = (EmbeddedScrollView) findViewById(R.id.embedded_scroll);
    }

    @Override
    protected void setPresenter() {
        // the presenter is a shared instance, see getPresenter()
    }

    /**
     * Each call fetches the singleton, so this view holds no presenter of its own between calls.
     */
    @Override
    protected SwitchingPresenter getPresenter() {
        return SwitchingPresenter.getInstance();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.switching_view;
    }

    /**
     * Set this view to a subscription state
     */
    public void setSubscription() {
        //set subscription copy and inflate its stub
        switchTitle.setText(getResources().getString(R.string.pulse));
        switchExp.setText(getResources().getString(R.string.switching_pulse_exp));
        switchSubmit.setText(getResources().getString(R.string.switching_submit_neverstop));
        // Because the stub is looked up and inflated here, setSubscription can run at most once
        // per view. After inflation the stub leaves the hierarchy and a second lookup returns
        // null.
        stub = (ViewStub) findViewById(R.id.switch_neverstop_stub);
        stub.inflate();

        //set click listeners
        //<editor-fold desc="onClick Listeners">
        purchaseContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().switchSubscription();
            }
        });

        questions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the questions link toggles the subscription panel; setRefuel points the
                // same link at the refuel panel.
                toggleSubscriptionQuestions();
            }
        });
        //</editor-fold>
    }

    /**
     * Toggle subscription questions on or off
     */
    public void toggleSubscriptionQuestions() {
        // The first call inflates the stub into a LinearLayout and caches it. Later calls reuse
        // the field, because the stub can no longer be found once it has been inflated.
        if (subscriptionQuestions == null) {
            ViewStub subscriptionQuestionsStub = (ViewStub) findViewById(R.id.switching_questions_neverstop);
            subscriptionQuestions = (LinearLayout) subscriptionQuestionsStub.inflate();
        }

        // The selected flag doubles as the expanded state: it is set when the expand starts and
        // cleared on collapse, so consecutive calls alternate.
        if (subscriptionQuestions.isSelected()) {
            ViewAnimatorUtil.collapse(subscriptionQuestions);
            subscriptionQuestions.setSelected(false);
        } else {
            Animation a = ViewAnimatorUtil.expand(subscriptionQuestions);
            subscriptionQuestions.setSelected(true);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the expand finishes, the scroll view glides to half of its own bottom
                    // coordinate; with a bottom of 1600 px, for example, it scrolls to y 800.
                    scrollView.smoothScrollTo(0, scrollView.getBottom() / 2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The listener is attached before startAnimation so that the end callback cannot be
            // missed.
            subscriptionQuestions.startAnimation(a);

        }
    }

    /**
     * Toggle refuel questions on, off
     */
    public void toggleExpandRefuelQuestions() {
        // Uses the same lazy inflate, selected-flag toggle and scroll-on-expand as
        // toggleSubscriptionQuestions, applied to the refuel panel.
        if (refuelQuestions == null) {
            ViewStub refuelQuestionsStub = (ViewStub) findViewById(R.id.switching_questions_refuel);
            refuelQuestions = (LinearLayout) refuelQuestionsStub.inflate();
        }

        if (refuelQuestions.isSelected()) {
            ViewAnimatorUtil.collapse(refuelQuestions);
            refuelQuestions.setSelected(false);
        } else {
            Animation a = ViewAnimatorUtil.expand(refuelQuestions);
            refuelQuestions.setSelected(true);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollView.smoothScrollTo(0, scrollView.getBottom() / 2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            refuelQuestions.startAnimation(a);
        }
    }

    /**
     * Update view to refuel copy.
     *
     * @param grandfathered selects which refuel stub is inflated.
     */
    public void setRefuel(boolean grandfathered) {
        switchExp.setText(getResources().getString(R.string.switching_cancel_exp));
        switchSubmit.setText(getResources().getString(R.string.switching_submit_refuel));
        // grandfathered true inflates the stub whose id ends in new, and false inflates the other
        // one. Unlike setSubscription, this method leaves the title text unchanged.
        if (grandfathered) {
            stub = (ViewStub) findViewById(R.id.switch_refuel_stub_new);
            stub.inflate();
        } else {
            stub = (ViewStub) findViewById(R.id.switch_refuel_stub);
            stub.inflate();
        }

        // submitLoading later clears this listener and returnReady reinstates an equivalent one.
        purchaseContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().switchSubscription();
            }
        });

        questions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpandRefuelQuestions();
            }
        });
    }

    /**
     * Submit loading.  Transition through animations and prepare for returned success/failure.
     */
    public void submitLoading() {
        // The two translations run one after the other: the button text slides down by the
        // container's current height (120 px, for example), then the progress bar slides to
        // translation zero.
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(
                ViewAnimatorUtil.getTransYToHeightAnimator(switchSubmit, purchaseContainer.getHeight()),
                ViewAnimatorUtil.getTransYToZeroAnimator(submitProgress)
        );
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Scrolling stays locked for the whole submit; in this class, only returnReady and
                // setRefuelCompletion unlock it.
                setScrollLock(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                switchSubmit.setVisibility(View.GONE);
                // With the listener cleared, further taps do nothing until returnReady installs a
                // new one.
                purchaseContainer.setOnClickListener(null);
            }
        });
        // On an AnimatorSet this duration applies to each child, so the two slides together take
        // 250 ms.
        set.setDuration(125);
        set.start();
    }

    /**
     * Show the no-payment view and point the purchase button to the billing page.
     */
    public void setPaymentInfoNull() {
        //set noPayment view visible
        noPaymentContainer.setVisibility(View.VISIBLE);
        // Raises the no-payment view above its siblings in its parent's drawing order.
        noPaymentContainer.bringToFront();
        // Resetting the translation undoes any slide left over from submitLoading.
        purchaseContainer.setTranslationY(0);
        purchaseContainer.setVisibility(View.VISIBLE);

        //set purchase button text to payment setup
        switchSubmit.setText(getResources().getString(R.string.store_setup_payment));

        //set the purchase button click listener
        purchaseContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //open the billing page in the browser
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobileapp.example/dashboard/billing"));
                // The intent is started from the view's context, and no presenter call is made for
                // this tap.
                getContext().startActivity(browserIntent);
            }
        });
    }

    /**
     * Return to the ready state.
     */
    public void returnReady() {
        // Reverses submitLoading: the progress bar slides down by the container height, then the
        // button text slides back to zero, each over 125 ms.
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(
                ViewAnimatorUtil.getTransYToHeightAnimator(submitProgress, purchaseContainer.getHeight()),
                ViewAnimatorUtil.getTransYToZeroAnimator(switchSubmit)
        );
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The button is made visible when the animation starts, because submitLoading left
                // it GONE and it has to be seen while it slides back.
                switchSubmit.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setScrollLock(false);
                // The purchase listener is restored only when the animation ends, so taps during
                // the 250 ms transition are ignored.
                purchaseContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPresenter().switchSubscription();
                    }
                });
            }
        });
        set.setDuration(125);
        set.start();
    }

    /**
     * Set refuel completion screen.  This expands the purchase container to the full height and inflates the completion view.
     *
     * @param balance the balance shown in the completion text
     * @param date    the date shown in the completion title
     */
    public void setRefuelCompletion(String balance, String date) {
        //start animating to completion state

        //get animator to bring progress down
        Animator progressAnimation = ViewAnimatorUtil.getTransYToHeightAnimator(submitProgress, purchaseContainer.getHeight());
        //get animator to fill screen with completion view
        ValueAnimator anim = ValueAnimator.ofInt(purchaseContainer.getMeasuredHeight(), getHeight());
        // On each frame the animated height is written into the container's layout params. Going
        // from a measured 200 px to a view height of 1400 px, for example, the container grows by
        // 1200 px over 300 ms.
        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = purchaseContainer.getLayoutParams();
            layoutParams.height = val;
            purchaseContainer.setLayoutParams(layoutParams);
        });
        //set listener to inflate completion view when finished
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The background is swapped at the start so the container is already orange while
                // it grows.
                purchaseContainer.setBackground(getResources().getDrawable(R.drawable.orange_card_background));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The completion stub is inflated only after the container fills the view. Since a
                // stub inflates just once, setRefuelCompletion can run at most once per view.
                ViewStub stubNeverStop = (ViewStub) findViewById(R.id.completion_neverstop_stub);
                View inflated = stubNeverStop.inflate();
                TextView finished = (TextView) inflated.findViewById(R.id.switching_refuel_complete_text);
                TextView center = (TextView) inflated.findViewById(R.id.completion_title);
                // date fills the title's format string and balance fills the completion text's,
                // both through String.format with the default locale.
                center.setText(String.format(getResources().getString(R.string.switching_return_refuel), date));
                finished.setVisibility(View.VISIBLE);
                finished.setText(String.format(getResources().getString(R.string.switching_ready_refuel), balance));
                // Scrolling is unlocked only after both texts are set, releasing the lock taken in
                // submitLoading.
                setScrollLock(false);
            }
        });
        anim.setDuration(300);

        AnimatorSet set = new AnimatorSet();
        // No set-wide duration is given here, so the progress slide keeps the duration
        // ViewAnimatorUtil gave it and the growth keeps its 300 ms.
        set.playSequentially(
                progressAnimation,
                anim
        );
        set.start();
    }
}
