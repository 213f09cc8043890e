/*
 * Builds a compound row by inflating a layout holding a KarmaTextView and an ImageView into this
 * RelativeLayout, then styling both from XML attributes. Every constructor calls init after its
 * super call, so the children exist and are styled before any other method runs.
 */
package com.brameno.android.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brameno.android.R;
import com.brameno.android.ui.widget.textviews.KarmaFont;
import com.brameno.android.ui.widget.textviews.KarmaStyle;
import com.brameno.android.ui.widget.textviews.KarmaTextView;

public class KarmaNotificationRadioButton extends RelativeLayout{


    /**
     * Assigned in init from the inflated layout; setCustomFont relies on it being set.
     */
    KarmaTextView textView;
    ImageView image;

    public KarmaNotificationRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public KarmaNotificationRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public KarmaNotificationRadioButton(Context context) {
        super(context);
        init(null);
    }

    /**
     * With null attrs, such as from the one-argument constructor, every read below falls back to
     * its default.
     */
    protected void init(AttributeSet attrs) {

        inflate(getContext(), R.layout.notification_radio_button, this);
        textView = (KarmaTextView) findViewById(R.id.text);
        image = (ImageView) findViewById(R.id.button);

        // Styleable indices: 0 textColor, 1 gravity, 2 text, 3 font, 4 style, 5 drawable
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.KarmaNotificationRadioButton ,0, 0);
        try {
            // A font or style of 0 picks the first enum constant. A value at or past the enum's
            // length makes values()[...] throw ArrayIndexOutOfBoundsException.
            int font = typedArray.getInt(3, 0);
            int style = typedArray.getInt(4, 0);
            Drawable button = typedArray.getDrawable(5);

            String text = typedArray.getString(2);
            ColorStateList color = typedArray.getColorStateList(0);
            int gravity = typedArray.getInt(1, Gravity.CENTER);

            textView.setGravity(gravity);
            textView.setText(text);
            // A missing colour leaves the layout's own text colour in place.
            if (color != null) {
                textView.setTextColor(color);
            }
            textView.setCustomFont(KarmaFont.values()[font], KarmaStyle.values()[style]);
            // With no drawable attribute this passes null, which clears any image the layout set.
            image.setImageDrawable(button);

        } finally {
            // Recycling in finally returns the TypedArray to the pool even if the enum lookup
            // throws.
            typedArray.recycle();
        }
    }
    public void setCustomFont(KarmaFont font, KarmaStyle style) {
        textView.setCustomFont(font,style);
    }


}
