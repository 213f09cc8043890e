/*
 * Shows the referral layer: three share buttons forward taps to a ReferralPresenter, and
 * setKredits displays an amount as US dollars. The presenter is created lazily in setPresenter and
 * kept in the inherited field, which getPresenter and the click handlers read directly.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.presenter.ReferralPresenter;

import java.text.NumberFormat;
import java.util.Locale;

public class ReferralView extends LayerView<ReferralPresenter> {

    private View facebook;
    private View twitter;
    private View email;
    private TextView kreditView;

    public ReferralView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ReferralPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void setPresenter() {
        // Creates the presenter only once, so repeated calls keep the same instance.
        if (presenter == null) {
            presenter = new ReferralPresenter();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        facebook = findViewById(R.id.referral_facebook);
        twitter = findViewById(R.id.referral_twitter);
        email = findViewById(R.id.referral_email);
        kreditView = (TextView) findViewById(R.id.kredits);
        facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.facebook();
            }
        });
        twitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.twitter();
            }
        });
        email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.email();
            }
        });

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.referral_view;
    }

    public void setKredits(float amt) {
        // Formats with US currency rules regardless of device locale, so 12.5f shows as $12.50.
        kreditView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(amt));
    }
}
