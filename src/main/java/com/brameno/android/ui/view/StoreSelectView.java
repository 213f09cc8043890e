/*
 * Shows a set of store controls whose taps each go to one method of a StoreSelectPresenter, and
 * whose visibility callers switch between a pulse state, a refuel state and a private-mode state.
 * initView binds the six child views and their listeners. setPresenter creates the presenter only
 * if none exists. initView must run before any setter, because each setter dereferences fields
 * that only initView fills.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brameno.android.R;
import com.brameno.android.presenter.StoreSelectPresenter;

/**
 * Logic View for the switching between store modes
 */
public class StoreSelectView extends LayerView<StoreSelectPresenter> {

    View premiumOrange;
    View premiumGreen;
    View switchTiers;
    View switchPulse;
    View refuelData;
    View switchRefuel;

    public StoreSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        super.initView();

        switchTiers = findViewById(R.id.switch_tiers);
        refuelData = findViewById(R.id.refuel_data);
        premiumOrange = findViewById(R.id.orange_premium);
        switchRefuel = findViewById(R.id.switch_refuel);
        switchPulse = findViewById(R.id.switch_pulse);
        premiumGreen = findViewById(R.id.green_premium);

        // Tapping switchTiers calls pulseStore rather than switchPulse, so each control routes to
        // a presenter method with a different name from its own.
        switchTiers.setOnClickListener(v -> getPresenter().pulseStore());
        refuelData.setOnClickListener(v -> getPresenter().refuelStore());
        premiumOrange.setOnClickListener(v -> getPresenter().premium());
        switchPulse.setOnClickListener(v -> getPresenter().switchPulse());
        switchRefuel.setOnClickListener(v -> getPresenter().switchRefuel());
        premiumGreen.setOnClickListener(v -> getPresenter().managePremium());
    }

    @Override
    protected void setPresenter() {
        if(presenter == null) {
            presenter = new StoreSelectPresenter();
        }
    }

    /**
     * The resulting state is the mirror of setOnRefuel: switchTiers is shown while refuelData and
     * switchPulse are hidden. When cancelled is true, switchRefuel keeps whatever visibility it
     * already had.
     */
    public void setOnPulse(boolean cancelled) {
        switchTiers.setVisibility(View.VISIBLE);
        refuelData.setVisibility(View.GONE);
        switchPulse.setVisibility(View.GONE);

        if(!cancelled) {
            switchRefuel.setVisibility(View.VISIBLE);
        }
    }

    public void setOnRefuel() {
        switchTiers.setVisibility(View.GONE);
        refuelData.setVisibility(View.VISIBLE);
        switchPulse.setVisibility(View.VISIBLE);
        switchRefuel.setVisibility(View.GONE);
    }

    /**
     * Afterwards exactly one premium view is visible: green in private mode and orange otherwise.
     * Each of the two routes taps to a different presenter method.
     */
    public void setOnPrivateMode(boolean onPrivateMode) {
        if(onPrivateMode) {
            premiumGreen.setVisibility(View.VISIBLE);
            premiumOrange.setVisibility(View.GONE);
        } else {
            premiumOrange.setVisibility(View.VISIBLE);
            premiumGreen.setVisibility(View.GONE);
        }
    }



    @Override
    protected int getLayoutResource() {
        return R.layout.store_select_view;
    }
}
