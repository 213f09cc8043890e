/*
 * A settings popup that lets the user pick one of four network-name options, toggle private mode,
 * change the passphrase or network name, and turn off or restart the device. Every tap is
 * forwarded to the shared SSIDPopupPresenter. initView binds the views from the layout and wires
 * their listeners. The public setters (setSelection, setPrivateMode, setActions, setReady) update
 * what is shown, and the options map keyed by SSIDOption strings supplies both the button labels
 * and the header text.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brameno.android.R;
import com.brameno.android.enums.SSIDOption;
import com.brameno.android.presenter.SSIDPopupPresenter;
import com.brameno.android.ui.ViewAnimatorUtil;
import com.brameno.android.ui.widget.KarmaRadioButton;

import java.util.Map;

public class SSIDPopupView extends LayerView {

    /**
     * The four radio buttons map, in order, to BYKARMA, PERSONAL, FREEWIFI and KARMAWIFI;
     * initView, setSSIDOptions and setSelection all rely on that same pairing.
     */
    KarmaRadioButton position1;
    KarmaRadioButton position2;
    KarmaRadioButton position3;
    KarmaRadioButton position4;

    View actionsLayout;
    TextView turnOff;
    TextView restart;

    LinearLayout wifiNetworkOptions;

    TextView privateModeSubtitle;

    View privateModeSection;
    Switch privateModeSwitch;

    View changePassphrase;
    View changeNetworkName;

    View networkNameSection;
    View networkNameHeader;

    View privateModeSettings;

    View upgradeText;

    TextView currentSSID;
    TextView header;

    public SSIDPopupView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected SSIDPopupPresenter getPresenter() {
        // Casts the inherited presenter field, which holds an SSIDPopupPresenter once setPresenter
        // has run.
        return (SSIDPopupPresenter)presenter;
    }

    @Override
    protected void setPresenter() {
        // Assigns only when no presenter is set yet, so repeated calls keep the existing instance.
        if(presenter == null){
            presenter = SSIDPopupPresenter.getInstance();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.ssid_popup_view;
    }

    @Override
    protected void initView() {
        super.initView();

        upgradeText = (TextView)findViewById(R.id.upgrade_text);
        header = (TextView)findViewById(R.id.header_text);

        position1 = (KarmaRadioButton)findViewById(R.id.position_1);
        position2 = (KarmaRadioButton)findViewById(R.id.position_2);
        position3 = (KarmaRadioButton)findViewById(R.id.position_3);
        position4 = (KarmaRadioButton)findViewById(R.id.position_4);

        actionsLayout = findViewById(R.id.device_actions);

        wifiNetworkOptions = (LinearLayout)findViewById(R.id.wifi_network_options);

        privateModeSection = findViewById(R.id.private_mode_section);
        privateModeSwitch = (Switch) findViewById(R.id.private_mode_switch);

        networkNameSection = findViewById(R.id.network_name_section);
        networkNameHeader = findViewById(R.id.network_name_section_title);
        privateModeSettings = findViewById(R.id.private_mode_settings);

        privateModeSubtitle = (TextView) findViewById(R.id.private_mode_subtitle);

        changePassphrase = findViewById(R.id.change_passphrase_button);
        changeNetworkName = findViewById(R.id.change_network_name_button);

        currentSSID = (TextView) findViewById(R.id.change_ssid);
        turnOff = (TextView)findViewById(R.id.settings_turn_off);
        restart = (TextView)findViewById(R.id.settings_restart);

        // Each tap sends that button's fixed option to the presenter.
        position1.setOnClickListener(view -> getPresenter().changeSSID(SSIDOption.BYKARMA));
        position2.setOnClickListener(view -> getPresenter().changeSSID(SSIDOption.PERSONAL));
        position3.setOnClickListener(view -> getPresenter().changeSSID(SSIDOption.FREEWIFI));
        position4.setOnClickListener(view -> getPresenter().changeSSID(SSIDOption.KARMAWIFI));

        // Tapping anywhere in the section flips the switch locally before notifying the presenter,
        // so the switch changes at once; privateMode() receives no value.
        privateModeSection.setOnClickListener(view -> {
            privateModeSwitch.setChecked(!privateModeSwitch.isChecked());
            getPresenter().privateMode();
        });
        changePassphrase.setOnClickListener(view ->
                getPresenter().changePassphrase()
        );
        changeNetworkName.setOnClickListener(view ->
                getPresenter().changeNetworkName()
        );
    }

    /**
     * With animate true, the options list is revealed by the shared show animator; with false, it
     * simply becomes visible at once.
     */
    public void setReady(boolean animate){
        if(animate){
            ViewAnimatorUtil.getShowViewAnimator(wifiNetworkOptions).start();
        }else{
            wifiNetworkOptions.setVisibility(VISIBLE);
        }
    }

    /**
     * The three flags act independently. The upgrade text shows only when hasLockedPremiumFeature
     * is false. The private section and the name header show only when both of the first two flags
     * are true. privateModeOn sets the switch and makes exactly one of privateModeSettings and
     * networkNameSection visible. For example, (true, false, true) hides the private section and
     * shows the upgrade text, yet still shows the private settings and hides the name section.
     */
    public void setPrivateMode(boolean privateModeEnabled,boolean hasLockedPremiumFeature,boolean privateModeOn){

        if(hasLockedPremiumFeature){
            upgradeText.setVisibility(View.GONE);
        }else{
            upgradeText.setVisibility(View.VISIBLE);
        }

        if(privateModeEnabled&&hasLockedPremiumFeature) {
            privateModeSection.setVisibility(View.VISIBLE);
            networkNameHeader.setVisibility(View.VISIBLE);
        }else{
            privateModeSection.setVisibility(View.GONE);
            networkNameHeader.setVisibility(View.GONE);
        }

        privateModeSwitch.setChecked(privateModeOn);
        if(privateModeOn) {
            privateModeSettings.setVisibility(View.VISIBLE);
            privateModeSubtitle.setText(getResources().getString(R.string.settings_private_mode_on_subtitle));
            networkNameSection.setVisibility(View.GONE);
        }else{
            privateModeSubtitle.setText(getResources().getString(R.string.settings_private_mode_subtitle));
            privateModeSettings.setVisibility(View.GONE);
            networkNameSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keys must match SSIDOption.toString(); a missing key makes Map.get return null, which leaves
     * that button's label empty.
     */
    public void setSSIDOptions(Map<String,String> options){
        position1.setText(options.get(SSIDOption.BYKARMA.toString()));
        position2.setText(options.get(SSIDOption.PERSONAL.toString()));
        position3.setText(options.get(SSIDOption.FREEWIFI.toString()));
        position4.setText(options.get(SSIDOption.KARMAWIFI.toString()));
    }

    /**
     * Enabled: not selected, click listeners attached, black text. Disabled: selected, listeners
     * removed so taps do nothing, dark gray text.
     */
    public void setActions(boolean showPowerActions){
        if(showPowerActions){
            turnOff.setSelected(false);
            turnOff.setOnClickListener(v -> getPresenter().turnOff());
            turnOff.setTextColor(getResources().getColor(R.color.karma_black));
            restart.setSelected(false);
            restart.setOnClickListener(v -> getPresenter().restart());
            restart.setTextColor(getResources().getColor(R.color.karma_black));
        }else{
            turnOff.setSelected(true);
            turnOff.setOnClickListener(null);
            turnOff.setTextColor(getResources().getColor(R.color.karma_dark_gray));
            restart.setSelected(true);
            restart.setOnClickListener(null);
            restart.setTextColor(getResources().getColor(R.color.karma_dark_gray));
        }
    }

    /**
     * Refreshes all labels first. When the map has a "custom" entry and currentSSID exists, the
     * chosen option's label is also shown in currentSSID.
     */
    public void setSelection(SSIDOption option,Map<String,String> options){
        Log.i("SSIDPopupView","Ssid option : "+ option);
        setSSIDOptions(options);
        if(null!=options && options.get("custom")!=null && currentSSID!=null){
            currentSSID.setText(options.get(option.toString()));
            header.setText(options.get(option.toString()));
        }
        // The presenter records the current option before the matching button is checked.
        getPresenter().setCurrent(option);
        // Only the matching button is checked and the header set from its label; this method never
        // unchecks the other buttons.
        switch (option){
            case BYKARMA:
                position1.setChecked(true);
                header.setText(options.get(option.toString()));
                break;
            case PERSONAL:
                position2.setChecked(true);
                header.setText(options.get(option.toString()));
                break;
            case FREEWIFI:
                position3.setChecked(true);
                header.setText(options.get(option.toString()));
                break;
            case KARMAWIFI:
                position4.setChecked(true);
                header.setText(options.get(option.toString()));
                break;
        }
    }

}
