/*
 * Builds animations that show or hide a view. Alpha and translationY animators each carry a
 * listener that changes visibility at their start or end, and the show and hide sets play one of
 * each together. expand and collapse instead resize the layout height frame by frame, timed from
 * the height in dp.
 */
package com.brameno.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ViewAnimatorUtil {

    /**
     * Each of these three listeners changes visibility at one point: this one sets VISIBLE when
     * the animation starts so a fade-in from GONE or INVISIBLE is drawn; a null view is ignored.
     */
    public static class StartVisible extends AnimatorListenerAdapter {
        View view;
        public StartVisible(View view) {
            this.view = view;
        }
        @Override
        public void onAnimationStart(Animator animation) {
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }
    }

    public static class EndInvisible extends AnimatorListenerAdapter {
        View view;
        public EndInvisible(View view) {
            this.view = view;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            if (view != null)
                view.setVisibility(View.INVISIBLE);
        }
    }

    public static class EndGone extends AnimatorListenerAdapter {
        View view;
        public EndGone(View view) {
            this.view = view;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the view in while sliding it from its current translationY back to 0; the returned set
     * still has to be started.
     */
    public static AnimatorSet getShowViewAnimator(View view){
        AnimatorSet showSet = new AnimatorSet();
        showSet.playTogether(getToVisibleAnimator(view),getTransYToZeroAnimator(view));
        return showSet;
    }

    /**
     * Fades out and slides down by the view's height; the alpha animator sets GONE at the end,
     * while the translation animator's listener sets VISIBLE at the start.
     */
    public static AnimatorSet getHideViewAnimator(View view){
        AnimatorSet hideSet = new AnimatorSet();
        hideSet.playTogether(getToGoneAnimator(view),getTransYToHeightAnimator(view));
        return hideSet;
    }

    public static AnimatorSet getHideViewAnimator(View view, int height){
        AnimatorSet hideSet = new AnimatorSet();
        hideSet.playTogether(getToGoneAnimator(view),getTransYToHeightAnimator(view, height));
        return hideSet;
    }

    public static ObjectAnimator getToGoneAnimator(View view){
        ObjectAnimator goneAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        goneAnim.addListener(new EndGone(view));
        return goneAnim;
    }

    public static ObjectAnimator getToInvisibleAnimator(View view){
        ObjectAnimator invisibleAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        invisibleAnim.addListener(new EndInvisible(view));
        return invisibleAnim;
    }

    public static ObjectAnimator getToVisibleAnimator(View view){
        ObjectAnimator visibleAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        visibleAnim.addListener(new StartVisible(view));
        return visibleAnim;
    }

    public static ObjectAnimator getTransYToZeroAnimator(View view){
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(view,"translationY",new float[]{view.getTranslationY(),0});
        transYAnim.addListener(new StartVisible(view));
        return transYAnim;
    }

    public static ObjectAnimator getTransYToHeightAnimator(View view){
        // getHeight is 0 until the view has been laid out, in which case the slide has no
        // distance.
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(view,"translationY",new float[]{0,view.getHeight()});
        transYAnim.addListener(new StartVisible(view));
        return transYAnim;
    }

    public static ObjectAnimator getTransYToHeightAnimator(View view, int height){
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(view,"translationY",new float[]{0,height});
        transYAnim.addListener(new StartVisible(view));
        return transYAnim;
    }

    public static Animation expand(final LinearLayout layout) {
        // Measures at the parent's exact width with unbounded height to learn how tall the content
        // wants to be; the parent must already have a width.
        layout.measure(View.MeasureSpec.makeMeasureSpec(((View) layout.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = layout.getMeasuredHeight();

        // Starts from a 1 px height and makes the view visible before the animation grows it.
        layout.getLayoutParams().height = 1;
        layout.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // On the last frame the height returns to WRAP_CONTENT so later content changes
                // still resize it.
                layout.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                layout.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // One millisecond per 4 dp: a 400 px target at density 2 is 200 dp, giving 50 ms. The
        // caller must start the returned animation.
        a.setDuration((int) (targetHeight / layout.getContext().getResources().getDisplayMetrics().density)/4);
        return a;
    }

    public static void collapse(final View view) {
        // Uses the last measured height, so the view must have been measured already.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is set GONE instead of height 0; its layout height stays at
                // the last frame's value.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density)/4);
        view.startAnimation(a);
    }
}
