/*
 * Full-screen onboarding overlay that fades in when attached, lets the user swipe through four
 * pages, and finishes when either the skip or the start button is pressed. Both buttons store an
 * onboarded flag in shared preferences and fade the view out. When the fade ends they ask the
 * singleton presenter to open the passphrase change, then notify the one registered view-change
 * listener. Page selection switches between a bottom info area on the first three pages and the
 * button wrapper on the last.
 */
package com.brameno.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.presenter.PremiumOnboardingPresenter;
import com.brameno.android.ui.ViewAnimatorUtil;

public class PremiumOnboardingView extends MVPView implements ViewChanger {

    ViewPager onboardingViewPager;
    PremiumOnboardingAdapter adapter;

    TextView startPrivateButton;
    View skipButton;
    View bottomInfo;
    View wrapper;

    private PremiumOnboardingPresenter presenter;

    OnViewChangeListener listener;

    public PremiumOnboardingView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PremiumOnboardingView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    @Override
    protected void setPresenter() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Opacity goes from 0 to 1 over 250 ms, and fill-after keeps it at full opacity once the
        // animation ends instead of snapping back.
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(250);
        anim.setFillAfter(true);
        this.startAnimation(anim);
    }

    /**
     * Both the runnable and the listener wait for the disappear animation to end. The runnable,
     * when not null, runs first, so the presenter acts before the listener hears of the change.
     */
    public void disappear(final Runnable runnable) {
        Animator disappear = ViewAnimatorUtil.getToInvisibleAnimator(this);
        disappear.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (runnable != null)
                    runnable.run();
                notifyViewChanged();
            }
        });
        disappear.start();
    }

    @Override
    public PremiumOnboardingPresenter getPresenter() {
        // The presenter comes from the singleton accessor on every call, so every instance of this
        // view talks to the same presenter.
        return PremiumOnboardingPresenter.getInstance();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.premium_onboarding_view;
    }

    @Override
    public void initView() {
        adapter = new PremiumOnboardingAdapter();
        // Consume all touches on the background so they don't reach views underneath.
        findViewById(R.id.background).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        onboardingViewPager = (ViewPager) findViewById(R.id.onboarding_view_pager);

        skipButton = findViewById(R.id.skip_button);
        startPrivateButton = (TextView) findViewById(R.id.start_private_button);
        bottomInfo = findViewById(R.id.bottom_info);

        wrapper = findViewById(R.id.button_wrapper);

        onboardingViewPager.setAdapter(adapter);

        // Asking the parent not to intercept keeps ancestors from taking over the swipe gesture.
        // Returning false leaves the event for the pager itself to handle.
        onboardingViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        onboardingViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Positions 0 to 2 show the info strip, and position 3, the last of four pages,
                // swaps it for the button wrapper. For example, swiping from page 2 to page 3
                // hides bottomInfo and shows the buttons.
                if (position < 3) {
                    bottomInfo.setVisibility(VISIBLE);
                    wrapper.setVisibility(GONE);
                } else {
                    bottomInfo.setVisibility(GONE);
                    wrapper.setVisibility(VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getContext().getSharedPreferences("Karma", Context.MODE_PRIVATE);
                // commit writes the flag synchronously before the fade-out starts, so it is
                // already stored when the presenter opens the next screen.
                prefs.edit().putBoolean("has_been_onboarded", true).commit();
                disappear(new Runnable() {
                    @Override
                    public void run() {
                        getPresenter().openChangePassphrase();
                    }
                });


            }
        });

        // Same steps as the skip button, so both exits leave the same stored flag and lead to the
        // same next screen.
        startPrivateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getContext().getSharedPreferences("Karma", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("has_been_onboarded", true).commit();
                disappear(new Runnable() {
                    @Override
                    public void run() {
                        getPresenter().openChangePassphrase();
                    }
                });

            }
        });

    }

    @Override
    public void addOnViewChangeListener(OnViewChangeListener listener) {
        // Holds a single listener; a later call replaces the earlier one.
        this.listener = listener;
    }

    @Override
    public void notifyViewChanged() {
        // Dereferences the listener without a check, so addOnViewChangeListener must have been
        // called before disappear finishes.
        listener.onViewChange();
    }

    /**
     * Builds each page on demand from its position and uses the page view itself as the pager's
     * key object.
     */
    public class PremiumOnboardingAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            ViewGroup layout;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            switch (position) {
                case 0:
                    // With attachToRoot false the page gets the collection's layout params without
                    // being attached, and it is then added explicitly below, once.
                    layout = (ViewGroup) inflater.inflate(R.layout.onboarding_page_1, collection, false);
                    break;
                case 1:
                    layout = (ViewGroup) inflater.inflate(R.layout.onboarding_page_2, collection, false);
                    break;
                case 2:
                    layout = (ViewGroup) inflater.inflate(R.layout.onboarding_page_3, collection, false);
                    break;
                case 3:
                    layout = (ViewGroup) inflater.inflate(R.layout.onboarding_page_4, collection, false);
                    break;
                // getCount is 4, so the pager requests only positions 0 to 3; this empty layout
                // keeps layout non-null for any other position.
                default:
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
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

    }
}
