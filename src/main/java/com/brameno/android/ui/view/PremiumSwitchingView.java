/*
 * Shows the premium upgrade screen: a four-page swipeable onboarding pager above a purchase card
 * whose pricing and visibility flip between a switching-to-premium mode and a manage-premium mode.
 * Callers move the card through purchase states: submitLoading locks scrolling and swaps the
 * purchase button for a progress view; returnReady swaps back and unlocks; setPremiumCompletion
 * grows the card to full height and inflates the completion content. User actions go to the shared
 * PremiumSwitchingPresenter singleton. A single reused ValueAnimator drives the pager bounce hint.
 */
package com.brameno.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.presenter.PremiumSwitchingPresenter;
import com.brameno.android.ui.ViewAnimatorUtil;

public class PremiumSwitchingView extends LayerView<PremiumSwitchingPresenter> {

    protected ViewPager onboardingViewPager;
    protected RelativeLayout purchaseContainer;
    protected TextView strikethrough;
    protected PremiumOnboardingAdapter adapter;
    View purchaseButton;
    TextView managePremiumButton;
    TextView switchingExplanation;
    TextView switchingTitle;
    View orderProgress;
    View premiumIllus;
    /**
     * Reused for every bounce: it is assigned only here, and its listeners are cleared and
     * re-added on each run.
     */
    private ValueAnimator animator = new ValueAnimator();
    /**
     * Sign applied to each animated value. It is 1 on the first pass and -1 on the repeat, so the
     * second pass drags the opposite way.
     */
    private int animFactor;
    private TextView discountPromo;
    private TextView pricingText;
    private View pricingSection;

    public PremiumSwitchingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setPresenter() {

    }

    /**
     * Returns the singleton because setPresenter leaves the inherited presenter field untouched.
     * Every click handler in this view goes through it.
     */
    @Override
    protected PremiumSwitchingPresenter getPresenter() {
        return PremiumSwitchingPresenter.getInstance();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.switch_premium_view;
    }

    @Override
    protected void initView() {
        super.initView();
        // The adapter is created before the pager lookup and attached once both exist, after which
        // the pager asks it for pages 0 to 3.
        adapter = new PremiumOnboardingAdapter();
        onboardingViewPager = (ViewPager) findViewById(R.id.onboarding_view_pager);
        purchaseContainer = (RelativeLayout) findViewById(R.id.switch_purchase_container);
        purchaseButton = findViewById(R.id.switch_purchase_button);
        orderProgress = findViewById(R.id.switch_order_progress);
        discountPromo = (TextView) findViewById(R.id.discount_promo);
        pricingText = (TextView) findViewById(R.id.price_text);
        premiumIllus = findViewById(R.id.premium_illus);
        switchingExplanation = (TextView) findViewById(R.id.switching_exp);
        switchingTitle = (TextView) findViewById(R.id.switching_title);
        onboardingViewPager.setAdapter(adapter);
        // Keep the parent from stealing horizontal swipes meant for the pager.
        onboardingViewPager.setOnTouchListener((View v, MotionEvent event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Returning false leaves the event unconsumed, so the pager still receives it and
            // scrolls.
            return false;
        });
        strikethrough = (TextView) findViewById(R.id.strikethrough);
        // ORing in the flag keeps the existing paint flags while adding the line through the old
        // price.
        strikethrough.setPaintFlags(strikethrough.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        pricingSection = findViewById(R.id.pricing_section);

        managePremiumButton = (TextView) findViewById(R.id.premium_manage);
        managePremiumButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                getPresenter().managePremium();
            }
        });
    }

    public void bounceViewPager() {
        // Uses len 50 and 300 ms per pass. With the single repeat, the whole hint lasts about 600
        // ms.
        animateViewPager(onboardingViewPager, 50, 300);
    }

    // Nudges the pager by a fake drag to hint that it can be swiped.
    private void animateViewPager(final ViewPager pager, final int len, int duration) {
        // Calls made while a bounce is running are ignored, so drags on the pager never overlap.
        if (!animator.isRunning()) {
            // Clearing first matters because the animator is reused. Without it, each call would
            // stack another update listener and drag the pager several times per frame.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.setIntValues(0, -len);
            animator.setDuration(duration);
            // One repeat gives two passes of 0 to -len. RESTART replays the same values, and
            // onAnimationRepeat flips animFactor so the second pass moves back.
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener((ValueAnimator animation) -> {

                // Each frame value goes to fakeDragBy as a relative offset. With len 50, the first
                // pass sends values from 0 down to -50, and the repeat sends the same values
                // negated, from 0 up to 50.
                Integer value = (Integer) animation.getAnimatedValue() * animFactor;

                // A fake drag must be begun before fakeDragBy is called. The check avoids
                // beginning a second one on later frames.
                if (!pager.isFakeDragging()) pager.beginFakeDrag();

                pager.fakeDragBy(value);
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationStart(Animator animation) {
                    animFactor = 1;
                }

                @Override public void onAnimationEnd(Animator animation) {
                    // Ends the fake drag so the pager settles on a page.
                    pager.endFakeDrag();

                }

                @Override public void onAnimationRepeat(Animator animation) {
                    animFactor = -1;
                }
            });

            animator.start();
        }
    }

    /**
     * Switching mode shows the illustration and pricing, hides the title, explanation and manage
     * button, then fills in prices for the chosen plan.
     */
    public void setSwitchingPremium(boolean isPulse) {
        premiumIllus.setVisibility(VISIBLE);
        switchingTitle.setVisibility(GONE);
        switchingExplanation.setVisibility(GONE);
        pricingSection.setVisibility(VISIBLE);
        managePremiumButton.setVisibility(GONE);
        setPulse(isPulse);
    }

    public void setManagePremium() {
        premiumIllus.setVisibility(GONE);
        switchingTitle.setVisibility(VISIBLE);
        switchingExplanation.setVisibility(VISIBLE);
        pricingSection.setVisibility(GONE);
        managePremiumButton.setVisibility(VISIBLE);

        // Only manage mode hides the purchase card; setSwitchingPremium leaves the card's
        // visibility unchanged.
        purchaseContainer.setVisibility(GONE);
    }

    public void setPremiumCompletion() {
        AnimatorSet set = new AnimatorSet();
        // Animates from the card's measured height to this whole view's height, so the card grows
        // to fill the view.
        ValueAnimator anim = ValueAnimator.ofInt(purchaseContainer.getMeasuredHeight(), getHeight());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = purchaseContainer.getLayoutParams();
                layoutParams.height = val;
                // Height is applied through setLayoutParams so that each frame triggers a new
                // layout pass.
                purchaseContainer.setLayoutParams(layoutParams);
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                purchaseContainer.setBackground(getResources().getDrawable(R.drawable.orange_card_background));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // inflate replaces the stub in the hierarchy, so this lookup finds it only the
                // first time a completion animation ends.
                ViewStub completionStub = ((ViewStub) findViewById(R.id.completion_premium_stub));
                completionStub.inflate();
                // Releases the scroll lock taken in submitLoading once the completion content is
                // in place.
                setScrollLock(false);
            }
        });
        anim.setDuration(300);
        set.playSequentially(anim);
        set.start();

    }

    public void submitLoading() {
        AnimatorSet set = new AnimatorSet();
        // Plays the purchase button's animator, built from the container height, and then the
        // progress view's, one after the other.
        set.playSequentially(
                ViewAnimatorUtil.getTransYToHeightAnimator(purchaseButton, purchaseContainer.getHeight()),
                ViewAnimatorUtil.getTransYToZeroAnimator(orderProgress));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Scrolling stays locked for the whole loading state. It is released in
                // returnReady or setPremiumCompletion.
                setScrollLock(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The button is hidden only after its animation ends, so it stays visible while it
                // moves.
                purchaseButton.setVisibility(GONE);
            }
        });
        // AnimatorSet.setDuration applies to each child, so each step takes 125 ms and the whole
        // swap about 250 ms.
        set.setDuration(125);

        set.start();

    }

    public void returnReady() {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(
                ViewAnimatorUtil.getTransYToHeightAnimator(orderProgress, purchaseContainer.getHeight()),
                ViewAnimatorUtil.getTransYToZeroAnimator(purchaseButton));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start because submitLoading left it GONE; otherwise its
                // slide back could not be seen.
                purchaseButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Releases the scroll lock taken in submitLoading.
                setScrollLock(false);
                // Once the button is back, taps on the card open the receipt.
                purchaseContainer.setOnClickListener((View v1) -> getPresenter().receiptView());

            }

        });
        set.setDuration(125);

        set.start();

    }

    /**
     * true selects the pulse pricing and promo, and false the refuel pricing. Both branches set
     * all three texts, so a later call fully overwrites an earlier one.
     */
    public void setPulse(boolean isPulse) {
        if (isPulse) {
            pricingText.setText("0/mo");
            strikethrough.setText("$5/mo");
            discountPromo.setText(getResources().getString(R.string.switching_pulse_promo));
        } else {
            discountPromo.setText(getResources().getString(R.string.switching_refuel_promo));
            strikethrough.setText("$15/mo");
            pricingText.setText("$10/mo");
        }
    }

    public void showPurchaseContainer() {

        Animator animator = ViewAnimatorUtil.getShowViewAnimator(purchaseContainer);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This tap handler is attached only after the show animation ends, so taps during
                // the animation are not handled by it.
                purchaseContainer.setOnClickListener((View v1) -> {
                    getPresenter().receiptView();
                });
            }
        });
        animator.start();

    }

    /**
     * Supplies four static pages, using each page view itself as the key object for its position.
     */
    public class PremiumOnboardingAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup layout;
            switch (position) {
                case 0:
                    // Inflated with attachToRoot false and then added by hand, because the pager
                    // expects instantiateItem to add the view to the container.
                    layout = (ViewGroup) inflater.inflate(R.layout.premium_page_1, collection, false);
                    break;
                case 1:
                    layout = (ViewGroup) inflater.inflate(R.layout.premium_page_2, collection, false);
                    break;
                case 2:
                    layout = (ViewGroup) inflater.inflate(R.layout.premium_page_3, collection, false);
                    break;
                case 3:
                    layout = (ViewGroup) inflater.inflate(R.layout.premium_page_4, collection, false);
                    break;
                default:
                    // Reached only for a position outside 0 to 3, which the count of 4 keeps the
                    // pager from requesting.
                    layout = new RelativeLayout(getContext());
            }
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view as its key.
            return view == object;
        }
    }

}
