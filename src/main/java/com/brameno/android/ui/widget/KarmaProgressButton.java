package com.brameno.android.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brameno.android.R;
import com.brameno.android.ui.widget.textviews.KarmaFont;
import com.brameno.android.ui.widget.textviews.KarmaStyle;
import com.brameno.android.ui.widget.textviews.KarmaTextView;

/**
 * Button whose label is swapped for a spinner while its action runs. The label comes from
 * android:text and android:textColor (white by default); the button builds its own children.
 */
public class KarmaProgressButton extends RelativeLayout {

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.text};

    private KarmaTextView label;
    private ProgressBar progress;

    public KarmaProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        label = new KarmaTextView(context);
        label.setCustomFont(KarmaFont.APERCU, KarmaStyle.MEDIUM);
        label.setGravity(Gravity.CENTER);
        ColorStateList color;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            color = a.getColorStateList(0);
            label.setText(a.getText(1));
        } finally {
            a.recycle();
        }
        if (color == null) {
            color = ColorStateList.valueOf(getResources().getColor(R.color.white));
        }
        label.setTextColor(color);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(CENTER_IN_PARENT);
        addView(label, labelParams);

        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setIndeterminate(true);
        // The spinner takes the label's colour, so it shows on the button's background.
        progress.setIndeterminateTintList(color);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_IN_PARENT);
        addView(progress, progressParams);

        showButtonText();
    }

    public void showButtonText() {
        label.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
    }

    /**
     * The label stays in the layout (INVISIBLE), so the button keeps its size.
     */
    public void showLoading() {
        label.setVisibility(INVISIBLE);
        progress.setVisibility(VISIBLE);
    }
}
