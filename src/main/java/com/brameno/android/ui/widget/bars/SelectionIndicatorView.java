/*
 * Draws a filled triangle pointing upward, outlined in white, centred horizontally with its base
 * arrowBottomInset pixels above the view's bottom. Its owner sets the inset and positions the
 * view.
 */
package com.brameno.android.ui.widget.bars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brameno.android.R;

public class SelectionIndicatorView extends View {

    private Paint paint = new Paint();
    private Paint strokePaint = new Paint();
    /**
     * Triangle size is fixed in dp, 15 wide by 8 tall, so 30 by 16 px at density 2.
     */
    private int arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
    private int arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    private int arrowBottomInset;

    public SelectionIndicatorView(Context context) {
        super(context);
    }

    public SelectionIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // dispatchDraw runs after the background is drawn, so the arrow lies on top of it.
        super.dispatchDraw(canvas);
        paint.setColor(getResources().getColor(R.color.karma_smoke));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);


        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        // E.g. height 600 and inset 129 put the base at y 471 and the tip at 455 at density 2.
        int arrowBottom = getHeight() - arrowBottomInset;
        int arrowTop = arrowBottom - arrowHeight;
        int arrowLeft = getWidth() / 2 - arrowWidth / 2;
        int arrowRight = arrowLeft + arrowWidth;

        Path path = new Path();
        path.moveTo(arrowLeft, arrowBottom);
        path.lineTo(arrowRight, arrowBottom);
        path.lineTo((arrowLeft + arrowRight) / 2, arrowTop);
        path.close();

        canvas.drawPath(path, paint);
        // Fill first and outline second, so the white stroke stays visible on the edges.
        canvas.drawPath(path, strokePaint);
    }



    public void setArrowBottomInset(int arrowBottomInset) {
        this.arrowBottomInset = arrowBottomInset;
    }
}
