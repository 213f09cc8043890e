package com.brameno.android.ui.widget.textviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Same as KarmaTextView but draws horizontal lines to the left and right of the text
 *
 */
public class KarmaBLTextView extends KarmaTextView {

	/**
	 * Holds the measured text bounds and is reused on every draw instead of allocating a new rect.
	 */
	private Rect mRect;

	public KarmaBLTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public KarmaBLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public KarmaBLTextView(Context context) {
		super(context);
		init(null);
	}

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        mRect = new Rect();
        setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    }

	@Override
	protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.getTextBounds(getText().toString(), 0, getText().length(), mRect);
        int width = mRect.width();
        int centerY = getHeight() / 2;
        // For example, a view 300 wide with text 100 wide gives a left line from 10 to 90 and a
        // right line from 210 to 290.
        int startCenterX = (getWidth() / 2) - (width / 2) - 10;
        int endCenterX = (getWidth() / 2) + (width / 2) + 10;
        int endPosition = getWidth() - 10;

        // A left end at or below zero means the text leaves no room on that side, so the line is
        // skipped.
        if(startCenterX > 0) {
            canvas.drawLine(10, centerY, startCenterX, centerY, textPaint);
        }
        if(endCenterX > 0 && endPosition > 0) {
            canvas.drawLine(endCenterX, centerY, endPosition, centerY, textPaint);
        }
		super.onDraw(canvas);
	}
	

}
