/*
 * Text view with a second text in its own font, style and size, read from attributes and drawn
 * while the main text is empty. init first runs the parent's font setup. It then reads the second
 * font and style as ordinals, the second size with the main size as fallback, and the second text.
 * onDraw lets the parent draw, switches the shared paint to the second settings, draws text2 when
 * needed and restores the paint.
 */
package com.brameno.android.ui.widget.textviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.brameno.android.R;

/**
 * Custom TextView with a second font, style, size and text read from its attributes
 *
 */
public class KarmaTextViewHalfNHalf extends KarmaTextView {

	private Rect mRect;

	private float textSize2;
	private String text2;
	private Typeface tf2;

	private Rect mRect2;

	public KarmaTextViewHalfNHalf(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public KarmaTextViewHalfNHalf(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public KarmaTextViewHalfNHalf(Context context) {
		super(context);
		init(null);
	}

    @Override
    protected void init (AttributeSet attrs) {
        super.init(attrs);

        mRect = new Rect();
        mRect2 = new Rect();

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.KarmaTextViewHalfNHalf, 0, 0);

        try {
            // index 0: second font, 1: second style, 2: second text size, 3: second text
            int font2 = a.getInt(0, 0);
            int style2 = a.getInt(1, 0);
            textSize2 = a.getDimension(2, getTextSize());
            text2 = a.getString(3);
            // The second typeface is built once here and reused on every draw.
            tf2 = getCustomFont(KarmaFont.values()[font2], KarmaStyle.values()[style2]);
        } finally {
            a.recycle();
        }
    }

    /**
     * Only stores the value; it is shown at the next onDraw.
     */
    public void setText2(String text2) {
        this.text2 = text2;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        TextPaint textPaint = getPaint();
        textPaint.getTextBounds(getText().toString(), 0, getText().length(), mRect);
        float size = getTextSize();
        Typeface tf = getTypeface();
        textPaint.setTypeface(tf2);
        textPaint.setTextSize(textSize2);
        // text2 must be non-null by this point because its length is read; it is null when the
        // attribute is absent and setText2 was not called.
        textPaint.getTextBounds(text2, 0, text2.length(), mRect2);

        if(getText().toString().length()==0) {
        	// The position comes from the centre of text2's measured bounds, relative to the text
        	// origin, not from the view's size.
        	canvas.drawText(text2, mRect2.centerX(), mRect2.centerY(), textPaint);            
        }
        // Restoring the size and typeface keeps the main text's own look on later draws.
        textPaint.setTextSize(size);
        textPaint.setTypeface(tf);
	}


}
