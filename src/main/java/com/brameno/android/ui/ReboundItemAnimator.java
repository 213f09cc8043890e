/*
 * Gives RecyclerView adds a grow-and-fade entrance on top of DefaultItemAnimator. animateAdd
 * shrinks and hides each view and queues its holder. runPendingAnimations starts the queued adds
 * and moves them to a running list until each one ends. endAnimation and endAnimations finish
 * queued adds at once and cancel running ones, and isRunning counts both lists.
 */
package com.brameno.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * DefaultItemAnimator whose added items grow in from a smaller size and fade in, overshooting a
 * little before they settle. Removals, moves and changes are the default ones.
 */
public class ReboundItemAnimator extends DefaultItemAnimator {

    /**
     * Added views start at 80% size, and the overshoot interpolator carries them past full size
     * before they settle.
     */
    private static final float START_SCALE = 0.8f;

    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // A recycled holder may still be animating, so that animation is settled before the start
        // state is set.
        endAnimation(holder);
        View view = holder.itemView;
        view.setScaleX(START_SCALE);
        view.setScaleY(START_SCALE);
        view.setAlpha(0);
        // Returning true makes RecyclerView call runPendingAnimations, which starts the queued
        // add.
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // The default removals, moves and changes start here, and the adds below run alongside
        // them rather than waiting.
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : pendingAdds) {
            final View view = holder.itemView;
            // Tracked until onAnimationEnd, so isRunning stays true while the add plays.
            runningAdds.add(holder);
            view.animate().scaleX(1).scaleY(1).alpha(1)
                    .setDuration(getAddDuration())
                    .setInterpolator(new OvershootInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            dispatchAddStarting(holder);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            reset(view);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clears this listener so a later animation on the reused view cannot
                            // fire these callbacks.
                            view.animate().setListener(null);
                            runningAdds.remove(holder);
                            dispatchAddFinished(holder);
                            // Only the last animation of any kind to finish reports that all of
                            // them are done.
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                    }).start();
        }
        pendingAdds.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Cancelling the view's animation also ends a running add through its listener.
        super.endAnimation(item);
        // An add that was queued but never started ends here at full size and opacity.
        if (pendingAdds.remove(item)) {
            reset(item.itemView);
            dispatchAddFinished(item);
            if (!isRunning()) {
                dispatchAnimationsFinished();
            }
        }
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : pendingAdds) {
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        pendingAdds.clear();
        // Copied because each cancel runs onAnimationEnd, which removes the holder from
        // runningAdds during the loop.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningAdds)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || !pendingAdds.isEmpty() || !runningAdds.isEmpty();
    }

    private void reset(View view) {
        view.setScaleX(1);
        view.setScaleY(1);
        view.setAlpha(1);
    }
}
