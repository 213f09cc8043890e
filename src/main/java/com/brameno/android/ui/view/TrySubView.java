package com.brameno.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.brameno.android.R;
import com.brameno.android.presenter.TrySubPresenter;

/**
 * This view prompts people to set up a subscription on the website.
 */
public class TrySubView extends LayerView {

    /**
     * The constant TAG.
     */
    private static final String TAG = TrySubView.class.getSimpleName();

    /**
     * Instantiates a new Try sub view.
     *
     * @param context the context
     * @param attr    the attr
     */
    public TrySubView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Instantiates a new Try sub view.
     *
     * @param context the context
     * @param attr    the attr
     * @param style   the style
     */
    public TrySubView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.try_sub_view;
    }

    @Override
    protected TrySubPresenter getPresenter() {
        // The class extends the raw LayerView, so the presenter field has to be cast here.
        // setPresenter() stores a TrySubPresenter there.
        return (TrySubPresenter) presenter;
    }

    @Override
    protected void setPresenter() {
        // An existing presenter is kept, so calling this again does not replace it.
        if (presenter == null) {
            presenter = new TrySubPresenter();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        View tryButton = findViewById(R.id.bottom_promo_button_try);

        tryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the dashboard URL to any app that handles ACTION_VIEW. If no app can
                // handle it, startActivity throws ActivityNotFoundException.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mobileapp.example/dashboard"));
                getContext().startActivity(browserIntent);
            }
        });
    }

}
