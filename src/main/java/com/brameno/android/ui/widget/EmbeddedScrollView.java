package com.brameno.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * ScrollView for pages inside a RelativeScrollLayout. The card takes a downward drag only when
 * this view is scrolled to the top; otherwise the drag scrolls the content.
 */
public class EmbeddedScrollView extends ScrollView {

    private float lastY;

    public EmbeddedScrollView(Context aContext,
                              AttributeSet aAttr) {
        super(aContext, aAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs after super, because ScrollView itself asks its parents not to intercept once it
        // starts dragging. Reaching the top while the finger moves down lifts that again, so the
        // card can take over the rest of the drag.
        boolean handled = super.dispatchTouchEvent(ev);
        ViewParent parent = getParent();
        if (parent != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() > lastY && !canScrollVertically(-1)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        lastY = ev.getY();
        return handled;
    }
}
