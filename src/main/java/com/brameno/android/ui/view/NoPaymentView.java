package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container shown in place of the purchase details when the user has no payment method. Its
 * content comes from the layout that declares it; SwitchingView shows it and raises it.
 */
public class NoPaymentView extends RelativeLayout {

    public NoPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoPaymentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
