package com.brameno.android.ui.widget.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout root of a card that slides in and out with the fragment animators. Unlike
 * RelativeScrollLayout it cannot be dragged away.
 */
public class SlidingRelativeLayout extends RelativeLayout {

    public SlidingRelativeLayout(Context aContext,
                                 AttributeSet aAttr) {
        super(aContext, aAttr);
    }

    public SlidingRelativeLayout(Context aContext,
                                 AttributeSet aAttr,
                                 int aDefStyle) {
        super(aContext, aAttr, aDefStyle);
    }
}
