/*
 * Shows radio buttons for picking the network name and passes each tap to the shared presenter,
 * which answers by calling one of the two setters to redraw the choice. The personalized option
 * has two buttons. setCustomAvailable shows the middle one together with the custom entry.
 * setNoCustomSet shows the bottom one and hides the custom entry. Both setters also change the
 * action button text between updating and adding a custom name.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.enums.SSIDOption;
import com.brameno.android.presenter.ChangeNetworkNamePresenter;
import com.brameno.android.ui.widget.KarmaRadioButton;

import java.util.Map;

public class ChangeNetworkNameView extends LayerView<ChangeNetworkNamePresenter> {

    /**
     * Both personalized buttons send PERSONAL when tapped, so whichever one is visible gives the
     * same result.
     */
    KarmaRadioButton namedSSIDBottom;
    KarmaRadioButton namedSSIDMiddle;
    KarmaRadioButton karmaSSID;
    KarmaRadioButton customSSID;
    TextView updateCustomButton;

    public ChangeNetworkNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ChangeNetworkNamePresenter getPresenter() {
        // Returns the shared instance on every call instead of a field, which is why setPresenter
        // has nothing to assign.
        return ChangeNetworkNamePresenter.getInstance();
    }

    @Override
    protected void setPresenter() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.change_network_name_view;
    }

    /**
     * selectedOption must not be null, since switching on a null enum throws NullPointerException.
     * Names come from the "personalized" and "custom" keys of options. For example, custom checks
     * customSSID and KARMAWIFI checks karmaSSID. Buttons the switch does not name keep their
     * earlier checked state.
     */
    public void setCustomAvailable(SSIDOption selectedOption, Map<String, String> options) {
        namedSSIDBottom.setVisibility(GONE);
        namedSSIDMiddle.setVisibility(VISIBLE);
        customSSID.setVisibility(VISIBLE);
        namedSSIDMiddle.setText(options.get("personalized"));
        customSSID.setText(options.get("custom"));
        switch (selectedOption) {
            case custom:
                customSSID.setChecked(true);
                break;
            case PERSONAL:
                namedSSIDMiddle.setChecked(true);
                break;
            case KARMAWIFI:
                karmaSSID.setChecked(true);
                break;
        }

        updateCustomButton.setText(getResources().getString(R.string.change_network_update_custom));
    }

    /**
     * Only the "personalized" key of options is read here. Only PERSONAL and KARMAWIFI check a
     * button, because the custom button is hidden. Any other option leaves every checked state as
     * it was.
     */
    public void setNoCustomSet(SSIDOption selectedOption, Map<String, String> options) {
        namedSSIDBottom.setVisibility(VISIBLE);
        namedSSIDMiddle.setVisibility(GONE);
        customSSID.setVisibility(GONE);
        namedSSIDBottom.setText(options.get("personalized"));
        switch (selectedOption) {
            case PERSONAL:
                namedSSIDBottom.setChecked(true);
                break;
            case KARMAWIFI:
                karmaSSID.setChecked(true);
                break;
        }

        updateCustomButton.setText(getResources().getString(R.string.change_network_add_custom));
    }

    @Override
    protected void initView() {
        super.initView();
        // Every button must be found here before either setter runs, since both setters use these
        // fields directly.
        karmaSSID = (KarmaRadioButton) findViewById(R.id.standard_karma);
        namedSSIDMiddle = (KarmaRadioButton) findViewById(R.id.name_karma_middle);
        namedSSIDBottom = (KarmaRadioButton) findViewById(R.id.name_karma_bottom);
        customSSID = (KarmaRadioButton) findViewById(R.id.custom_position);

        updateCustomButton = (TextView) findViewById(R.id.update_custom_button);
        updateCustomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog for entering or editing a custom name through the presenter.
                getPresenter().presentChangeNetworkModal();
            }
        });

        namedSSIDBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().changeSSID(SSIDOption.PERSONAL);
            }
        });

        namedSSIDMiddle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().changeSSID(SSIDOption.PERSONAL);
            }
        });

        karmaSSID.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().changeSSID(SSIDOption.KARMAWIFI);
            }
        });

        customSSID.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().changeSSID(SSIDOption.custom);
            }
        });

    }
}
