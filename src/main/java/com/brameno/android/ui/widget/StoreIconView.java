/*
 * Draws a round button with a plus sign: a filled circle plus two crossing bars in a second color,
 * placed inside the padding. onSizeChanged stores the size that draw reads to place the shapes,
 * and touch events turn the circle a darker shade while pressed and back on release or cancel.
 */
package com.brameno.android.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.brameno.android.R;

public class StoreIconView extends View {
    private static final String TAG = StoreIconView.class.getSimpleName();
    int mHeight, mWidth;
    RectF mCircleFrame = new RectF();
    RectF mVertFrame = new RectF();
    RectF mHoriFrame = new RectF();
    final Resources res;
    Paint mOrangePaint;
    Paint mDarkPaint;

    public StoreIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        res = context.getResources();

        mOrangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);     // Anti-alias!
        mOrangePaint.setColor(res.getColor(R.color.karma_orange));       // Sets the circle color
        mOrangePaint.setDither(true);                // set the dither to true
        mOrangePaint.setStrokeWidth(0);
        mOrangePaint.setStyle(Paint.Style.FILL_AND_STROKE);             // set to FILL_AND_STROKE

        mDarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);     // Anti-alias!
        mDarkPaint.setColor(res.getColor(R.color.karma_marine));       // Sets the plus sign color
        mDarkPaint.setDither(true);                // set the dither to true
        mDarkPaint.setStrokeWidth(0);                  // set the paint stroke width, in pixels
        mDarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);             // set to FILL_AND_STROKE

        //render this view in software
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    public StoreIconView(Context context) {
        this(context, null, 0);
    }

    public StoreIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The color change only repaints; returning the superclass result keeps normal press and
        // click handling.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mOrangePaint.setColor(res.getColor(R.color.karma_dark_orange));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOrangePaint.setColor(res.getColor(R.color.karma_orange));
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // draw builds every shape from these values; they stay 0 until the first size change.
        mHeight = h;
        mWidth = w;
    }

    /**
     * Overriding draw rather than onDraw replaces all drawing for the view, so no background is
     * painted.
     */
    @Override
    public void draw(Canvas canvas) {
        int pt = getPaddingTop();
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pb = getPaddingBottom();

        final int height = mHeight - pt - pb;
        final int width = mWidth - pl - pr;


        mCircleFrame.set(0, 0, width, height);
        mCircleFrame.offset(pl, pt);
        // Bars are 2 dp thick, px on each side of the centre line, and each spans the middle half
        // of the frame; for a 48 by 48 frame at density 1 the vertical bar covers x 23 to 25 and y
        // 12 to 36.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        mVertFrame.set(mCircleFrame.left + width/2 - px, mCircleFrame.top + height/4, mCircleFrame.right - width/2 + px,mCircleFrame.bottom - height/4);
        mHoriFrame.set(mCircleFrame.left + width/4, mCircleFrame.top + height/2 - px, mCircleFrame.right - width/4, mCircleFrame.bottom - height/2 + px);

        // The radius is half the padded height, so a frame wider than it is tall gives a circle
        // that touches the top and bottom but not the sides.
        canvas.drawCircle(mCircleFrame.centerX(), mCircleFrame.centerY(), height/2, mOrangePaint);
        canvas.drawRect(mVertFrame, mDarkPaint);
        canvas.drawRect(mHoriFrame, mDarkPaint);

    }
}
