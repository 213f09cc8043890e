package com.brameno.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container for embedded list pages. Not an AdapterView, so a layout can be inflated into it;
 * the list itself is one of the inflated children.
 */
public class EmbeddedListView extends RelativeLayout {

    public EmbeddedListView(Context aContext,
                            AttributeSet aAttr) {
        super(aContext, aAttr);
    }
}
