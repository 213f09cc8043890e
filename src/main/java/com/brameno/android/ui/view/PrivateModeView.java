/*
 * Displays the private mode layout and pairs it with a new PrivateModePresenter; all other
 * behavior is inherited from LayerView.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brameno.android.R;
import com.brameno.android.presenter.PrivateModePresenter;

public class PrivateModeView extends LayerView<PrivateModePresenter> {

    public PrivateModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.private_mode_view;
    }

    @Override
    protected void setPresenter() {
        // Each call builds a fresh presenter, replacing any earlier one.
        presenter = new PrivateModePresenter();
    }
}
