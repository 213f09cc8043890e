/*
 * Edit text that paints a second, right-aligned hint while the field is empty, using its own text
 * size and the default typeface. init reads the hint text and size from attributes, using the
 * field's text size as the fallback size and an empty string for a missing hint. onDraw borrows
 * the shared paint and switches it to the hint settings. It draws the hint and then restores the
 * size and typeface.
 */
package com.brameno.android.ui.widget.textviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brameno.android.R;

/**
 * An edit text which shows a hint text on the right side
 *
 */
public class KarmaRightHintEditText extends EditText {

    public KarmaRightHintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public KarmaRightHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public KarmaRightHintEditText(Context context) {
        super(context);
        init(null);
    }

    private Rect mRect;
    private String rightHint;
    private float rightHintSize;

    protected void init(AttributeSet attrs) {
        mRect = new Rect();
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.KarmaRightHintEditText, 0, 0);

        try {
            // index 0: right hint text, index 1: right hint size
            rightHint = a.getString(0);
            rightHintSize = a.getDimension(1, getTextSize());
        } finally {
            a.recycle();
        }

        // Empty rather than null, so onDraw can measure the hint without a null check.
        if(rightHint==null) rightHint = "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent draws first, so the hint is painted over the field.
        super.onDraw(canvas);

        TextPaint textPaint = getPaint();
        float size = getTextSize();
        Typeface tf = textPaint.getTypeface();
        textPaint.setTextSize(rightHintSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.getTextBounds(rightHint, 0, rightHint.length(), mRect);
        textPaint.setColor(getCurrentHintTextColor());
        int width = mRect.width();
        if(getText().toString().length()==0) {
            // For example, a 400×100 view with a 60×20 hint and right padding of 16 gives x=324
            // and a baseline of y=60, vertically centred against the right padding.
            canvas.drawText(rightHint, (getWidth() - width) - getPaddingRight(), (getHeight() / 2) + (mRect.height() / 2), textPaint);
        }
        // The paint is restored because the parent uses this same paint to draw the field's own
        // text.
        textPaint.setTextSize(size);
        textPaint.setTypeface(tf);
    }
}
