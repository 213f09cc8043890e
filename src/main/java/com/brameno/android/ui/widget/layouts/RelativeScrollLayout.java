package com.brameno.android.ui.widget.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brameno.android.ui.view.ViewChanger;

import java.util.ArrayList;
import java.util.List;

/**
 * Card that the user drags down to dismiss. A drag past a third of its height scrolls it away
 * and notifies the listeners; a shorter one springs back. setScrollLock(true) stops dragging.
 */
public class RelativeScrollLayout extends RelativeLayout implements ViewChanger {

    /**
     * Pixels per millisecond for a card released past the dismiss point.
     */
    private static final int DISMISS_SPEED = 10;

    private final List<OnViewChangeListener> listeners = new ArrayList<>();

    private boolean scrollLock;

    private boolean dragging;

    private float downX, downY;

    private int touchSlop;

    public RelativeScrollLayout(Context aContext,
                                AttributeSet aAttr) {
        super(aContext, aAttr);
        init();
    }

    public RelativeScrollLayout(Context aContext,
                                AttributeSet aAttr,
                                int aDefStyle) {
        super(aContext, aAttr, aDefStyle);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * True stops the card from being dragged, false allows it again.
     */
    public void setScrollLock(boolean aScrollLock) {
        scrollLock = aScrollLock;
        if (aScrollLock && dragging) {
            dragging = false;
            settle();
        }
    }

    /**
     * Animates the card down out of sight at aSpeed pixels per millisecond, then notifies the
     * listeners.
     */
    public void scrollAway(int aSpeed) {
        float distance = getHeight() - getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getHeight());
        animator.setDuration((long) Math.max(0, distance / Math.max(1, aSpeed)));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyViewChanged();
            }
        });
        animator.start();
    }

    @Override
    public void addOnViewChangeListener(OnViewChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void notifyViewChanged() {
        for (OnViewChangeListener listener : new ArrayList<>(listeners)) {
            listener.onViewChange();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollLock) {
            return false;
        }
        // Raw coordinates, because dragging moves this view under the finger.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a mostly vertical drag downwards is taken from the children, and not while
                // the child under the finger can still scroll up.
                float dy = ev.getRawY() - downY;
                if (dy > touchSlop && dy > Math.abs(ev.getRawX() - downX)
                        && !canChildScrollUp(this, ev.getX(), ev.getY())) {
                    dragging = true;
                    // The card follows the finger from here, without a jump.
                    downY = ev.getRawY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches on the card never fall through to the views under it, locked or not.
        if (scrollLock) {
            super.onTouchEvent(ev);
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getRawY() - downY > touchSlop) {
                    dragging = true;
                    downY = ev.getRawY();
                }
                if (dragging) {
                    setTranslationY(Math.max(0, ev.getRawY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && getTranslationY() > getHeight() / 3) {
                        scrollAway(DISMISS_SPEED);
                    } else {
                        settle();
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * True when a visible view under the point (in aGroup's coordinates) can still scroll up.
     */
    private boolean canChildScrollUp(ViewGroup aGroup, float aX, float aY) {
        for (int i = aGroup.getChildCount() - 1; i >= 0; i--) {
            View child = aGroup.getChildAt(i);
            float x = aX + aGroup.getScrollX() - child.getLeft();
            float y = aY + aGroup.getScrollY() - child.getTop();
            if (child.getVisibility() == VISIBLE && x >= 0 && y >= 0
                    && x < child.getWidth() && y < child.getHeight()) {
                if (child.canScrollVertically(-1)) {
                    return true;
                }
                if (child instanceof ViewGroup && canChildScrollUp((ViewGroup) child, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Springs the card back into place.
     */
    private void settle() {
        ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0).setDuration(150).start();
    }
}
