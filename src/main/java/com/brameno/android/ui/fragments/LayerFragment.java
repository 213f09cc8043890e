/*
 * Base class for cards hosted in a CardSwitchActivity: a subclass supplies a layout id through
 * getResource and returns its view from initView. onCreateView inflates the layout, hooks up the
 * optional dismiss arrow and ViewChanger callback, and hands the root to LoaderFragment.setViews
 * before initView runs. Closing a card calls removeCardFragment when isStacked is true and
 * dismissCardFragment otherwise: an arrow tap passes true and a view-change callback passes false.
 * The fragment is subscribed to the Notifier singleton only between onResume and onPause, and
 * transition animators raise a blocker view that absorbs taps until the animation ends.
 */
package com.brameno.android.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brameno.android.R;
import com.brameno.android.ui.activities.CardSwitchActivity;
import com.brameno.android.ui.view.ViewChanger;
import com.brameno.android.ui.widget.layouts.RelativeScrollLayout;
import com.brameno.android.updaters.Notifier;

public abstract class LayerFragment extends LoaderFragment implements ViewChanger.OnViewChangeListener {
    /**
     * Set in onAttach only when the host is a CardSwitchActivity; while it is null, neither the
     * arrow nor onViewChange closes the card.
     */
    protected CardSwitchActivity context;
    protected ImageView dismissArrow;
    protected View rootView;
    protected Notifier errorNotifier;
    /**
     * Read by isStacked; the stacked subclasses here override isStacked rather than assigning this
     * field.
     */
    protected boolean stacked;

    public boolean isStacked() {
        return stacked;
    }

    @Override
    public void onViewChange() {
        // Both branches are posted with runOnUiThread, so the card closes on the UI thread
        // whichever thread the ViewChanger calls from.
        if (context != null) {
            if (isStacked()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.removeCardFragment(false);
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.dismissCardFragment(false);
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof CardSwitchActivity) {
            this.context = (CardSwitchActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onResume, which subscribes through this reference.
        errorNotifier = Notifier.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unsubscribe in onPause, so notifications reach only a resumed fragment.
        errorNotifier.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        errorNotifier.unsubscribe(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(getResource(), container, false);

        // A root that implements ViewChanger reports its changes to onViewChange, which closes
        // this card.
        if(rootView instanceof ViewChanger) ((ViewChanger) rootView).addOnViewChangeListener(this);

        // The arrow is optional; a layout without dismiss_arrow has no tap-to-close. bringToFront
        // keeps it drawn above its siblings so it can receive taps.
        dismissArrow = (ImageView)rootView.findViewById(R.id.dismiss_arrow);
        if(dismissArrow != null) dismissArrow.bringToFront();

        // Runs before initView, so a subclass may call setViewState from initView. The scroll lock
        // is released here, which also installs the arrow's click listener.
        setViews(rootView);
        setScrollLock(false);

        return initView();
    }

    /**
     * Locking disables scrolling on a RelativeScrollLayout root and removes the arrow listener, so
     * the card cannot be closed by a tap; unlocking restores both.
     */
    protected void setScrollLock(boolean scrollLock) {
        if(rootView instanceof RelativeScrollLayout) {
            ((RelativeScrollLayout)rootView).setScrollLock(scrollLock);
        }
        if(!scrollLock) {
            if(dismissArrow != null) {
                dismissArrow.setOnClickListener(view -> {
                    if(context != null) {
                        if(isStacked()) {
                            context.removeCardFragment(true);
                        } else {
                            context.dismissCardFragment(true);
                        }
                    }
                });
            }
        } else {
            if(dismissArrow != null) {
                dismissArrow.setOnClickListener(null);
            }
        }
    }


    protected abstract int getResource();

    protected abstract View initView();

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        // A nextAnim of 0 means no animator resource was requested, and returning null leaves the
        // transition unanimated.
        if(nextAnim == 0) animator = null;
        else {
            animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // During the animation the blocker is brought to the front with a no-op click
                    // listener, so it consumes taps meant for the views beneath it.
                    View blocker = getActivity().findViewById(R.id.blocker);
                    if (blocker != null) {
                        blocker.bringToFront();
                        blocker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // just here for block action
                            }
                        });
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The activity may already be gone when the animation finishes.
                    if (getActivity() != null) {
                        View blocker = getActivity().findViewById(R.id.blocker);
                        if (blocker != null) {
                            sendViewToBack(blocker);
                        }
                    }
                }
            });
        }

        return animator;
    }

    /**
     * Re-adding the child at index 0 makes it the first to draw, so its siblings draw over it.
     * Nothing happens if the child has no parent.
     */
    public void sendViewToBack(final View child) {
        final ViewGroup parent = (ViewGroup)child.getParent();
        if (null != parent) {
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }

}
