/*
 * Base class for stacked, scrollable layers that each own a LayerViewPresenter. The constructor
 * inflates the subclass layout. Each attach runs initView, lets the subclass create its presenter,
 * binds it, calls onCreate and records the display height; detach reverses the binding. Stack
 * position shrinks the layer by a factor of 0.9 per level, either at once or over 250 ms. The
 * presenter's stack level goes into the saved instance state, so it survives recreation.
 */
package com.brameno.android.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.brameno.android.R;
import com.brameno.android.presenter.LayerViewPresenter;
import com.brameno.android.ui.widget.layouts.RelativeScrollLayout;

public abstract class LayerView<T extends LayerViewPresenter> extends RelativeScrollLayout {

    protected T presenter;

    private View dismissArrow;

    /**
     * Display height in pixels, read on attach; 0 before that.
     */
    int height = 0;


    public LayerView(Context aContext,
                     AttributeSet aAttr) {
        super(aContext, aAttr);
        // getLayoutResource is called during construction, before subclass fields are initialized,
        // so it must return a value that does not depend on them.
        inflate(getContext(), getLayoutResource(), this);
    }

    public LayerView(Context aContext,
                     AttributeSet aAttr,
                     int aDefStyle) {
        super(aContext, aAttr, aDefStyle);
        inflate(getContext(), getLayoutResource(), this);
    }

    protected T getPresenter() {
        return presenter;
    }

    @CallSuper
    protected void initView() {
        dismissArrow = findViewById(R.id.dismiss_arrow);
    }

    /**
     * Fires the dismiss arrow's click handler, which initView finds on attach; calling this
     * earlier finds no arrow.
     */
    public final void dismiss() {
        dismissArrow.callOnClick();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        initView();

        // The subclasses shown create a presenter only when presenter is null, so a re-attach
        // binds the same instance again.
        setPresenter();
        getPresenter().setView(this);
        getPresenter().onCreate();
        WindowManager wm =  (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        height = size.y;
    }


    protected abstract void setPresenter();

    protected abstract int getLayoutResource();

    @Override
    protected void onDetachedFromWindow() {
        getPresenter().onDestroy();
        getPresenter().unsetView();
        super.onDetachedFromWindow();
    }

    public void setStackPosition(int aPosition) {
        // The scale is 0.9 raised to the position: 0 keeps full size, 1 gives 0.9 and 2 gives
        // 0.81. Both axes use the same factor, so the aspect ratio holds.
        setScaleX((float)Math.pow(.9,aPosition));
        setScaleY((float)Math.pow(.9,aPosition));
    }

    public void setStackPositionAnimated(int aPosition) {
        // Animates from the current scale to the same 0.9^position target that setStackPosition
        // uses, with both axes together over 250 ms.
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(this, "scaleX", (float)Math.pow(.9,aPosition));
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(this, "scaleY", (float)Math.pow(.9,aPosition));

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleDownX, scaleDownY);
        scaleDown.setDuration(250);
        scaleDown.start();
    }

    /**
     * Saves the presenter's stack level along with the view state.
     */
    @CallSuper
	@Override
    protected Parcelable onSaveInstanceState() {
        LayerSavedState superState = new LayerSavedState(super.onSaveInstanceState());
        // Reads the level from the presenter, so setPresenter must have run before state is saved.
        superState.stackLevel = getPresenter().getStackLevel();
        return superState;
    }

    @CallSuper
	@Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States that onSaveInstanceState did not write go to the parent unchanged.
        if (!(state instanceof LayerSavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            LayerSavedState ss = (LayerSavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            // setPresenter is called here so a presenter exists to receive the stack level even if
            // none was created yet. With the null checks in the subclasses shown, the attach path
            // then reuses that same presenter.
            setPresenter();

            getPresenter().setStackLevel(ss.stackLevel);
        }
    }

    static class LayerSavedState extends BaseSavedState {
        /**
         * Parcelable requires this static CREATOR to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<LayerSavedState> CREATOR = new Parcelable.Creator<LayerSavedState>() {

            @Override
            public LayerSavedState createFromParcel(Parcel aIn) {
                return new LayerSavedState(aIn);
            }

            @Override
            public LayerSavedState[] newArray(int aSize) {
                return new LayerSavedState[aSize];
            }

        };

        private int stackLevel;

        LayerSavedState(Parcelable aSuperState) {
            super(aSuperState);
        }

        /**
         * Reconstruct state after being saved to parcel.
         */
        public LayerSavedState(Parcel aIn) {
            // Reads in the same order writeToParcel writes: the parent state first, then the stack
            // level int.
            super(aIn);
            stackLevel = aIn.readInt();
        }

        @Override
        public void writeToParcel(Parcel aOut,
                                  int aFlags) {
            super.writeToParcel(aOut, aFlags);
            aOut.writeInt(stackLevel);
        }
    }
}
