package com.brameno.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brameno.android.R;

/**
 * Battery gauge: an outlined body with a terminal on the right, filled from the left by the
 * battery level in percent. 0 draws an empty gauge.
 */
public class BatteryMeterView extends View {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float stroke;
    private int batteryLevel = 0;

    public BatteryMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(stroke);
        outlinePaint.setColor(getResources().getColor(R.color.karma_marine));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.karma_marine));
    }

    /**
     * Level in percent; values outside 0 to 100 are clamped.
     */
    public void setBatteryLevel(int level) {
        batteryLevel = Math.max(0, Math.min(100, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + stroke / 2;
        float top = getPaddingTop() + stroke / 2;
        float bottom = getHeight() - getPaddingBottom() - stroke / 2;
        float right = getWidth() - getPaddingRight() - stroke / 2;
        // The terminal takes a tenth of the width, and is half the body's height.
        float terminalWidth = (right - left) / 10;
        float bodyRight = right - terminalWidth;
        float height = bottom - top;

        canvas.drawRect(left, top, bodyRight, bottom, outlinePaint);
        canvas.drawRect(bodyRight, top + height / 4, right, bottom - height / 4, fillPaint);

        // The fill sits one stroke inside the outline.
        float fillLeft = left + stroke;
        float fillRight = fillLeft + (bodyRight - stroke - fillLeft) * batteryLevel / 100f;
        if (batteryLevel > 0) {
            canvas.drawRect(fillLeft, top + stroke, fillRight, bottom - stroke, fillPaint);
        }
    }
}
