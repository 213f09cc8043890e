/*
 * Settings page with six toggle buttons for email and app notifications across three notification
 * types. loadSet switches the page to its content state and selects each button from a
 * NotificationSettings object. Taps flip a button's selection locally and report the tapped view's
 * id to a presenter kept in a field. The presenter is created once by setPresenter, and initView
 * must have found the buttons before loadSet or any tap runs.
 */
package com.brameno.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brameno.android.R;
import com.brameno.android.api.models.NotificationSettings;
import com.brameno.android.api.models.NotificationType;
import com.brameno.android.presenter.SettingsPagePresenter;
import com.brameno.android.ui.widget.KarmaNotificationRadioButton;

public class SettingsPageView extends LCEEmbeddedScrollView {

    private static final String TAG = SettingsPageView.class.getSimpleName();

    /**
     * Buttons come in email/app pairs, one pair for each of three notification types that loadSet
     * reads.
     */
    KarmaNotificationRadioButton emailOutData;
    KarmaNotificationRadioButton appOutData;
    KarmaNotificationRadioButton emailLowBat;
    KarmaNotificationRadioButton appLowBat;
    KarmaNotificationRadioButton emailGuestJoin;
    KarmaNotificationRadioButton appGuestJoin;

    /**
     * Created only when null in setPresenter, then reused.
     */
    SettingsPagePresenter presenter;

    // Flips the option's selection and reports the clicked option id
    View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            // The presenter receives only the view id, not the new selected state.
            presenter.clickedNotificationOption(v.getId());
        }
    };

    public SettingsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SettingsPagePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void setPresenter() {
        if (presenter == null) {
            presenter = new SettingsPagePresenter();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.settings_page_view;
    }

    @Override
    protected void initView() {
        // The base class's view setup runs first, before this page's own buttons are looked up.
        super.initView();
        emailOutData = (KarmaNotificationRadioButton) findViewById(R.id.email_note_out_data);
        appOutData = (KarmaNotificationRadioButton) findViewById(R.id.app_note_out_data);
        emailLowBat = (KarmaNotificationRadioButton) findViewById(R.id.email_note_bat_low);
        appLowBat = (KarmaNotificationRadioButton) findViewById(R.id.app_note_bat_low);
        emailGuestJoin = (KarmaNotificationRadioButton) findViewById(R.id.email_note_guest_joins);
        appGuestJoin = (KarmaNotificationRadioButton) findViewById(R.id.app_note_guest_joins);

        // All six buttons share one listener, and the presenter tells them apart by view id.
        emailOutData.setOnClickListener(toggleListener);
        appOutData.setOnClickListener(toggleListener);
        emailLowBat.setOnClickListener(toggleListener);
        appLowBat.setOnClickListener(toggleListener);
        emailGuestJoin.setOnClickListener(toggleListener);
        appGuestJoin.setOnClickListener(toggleListener);
    }

    public void loadSet(NotificationSettings notificationSettings) {
        // Switches to the content state before the buttons are filled from the loaded settings.
        setViewState(CONTENT);
        // The "out data" pair reflects the LOW_BALANCE type, the "low bat" pair LOW_BATTERY and
        // the "guest join" pair GUEST_JOIN.
        emailOutData.setSelected(notificationSettings.isEmailNotificationEnabled(NotificationType.LOW_BALANCE));
        // Push-enabled flags drive the app buttons and email-enabled flags drive the email
        // buttons.
        appOutData.setSelected(notificationSettings.isPushNotificationEnabled(NotificationType.LOW_BALANCE));
        emailLowBat.setSelected(notificationSettings.isEmailNotificationEnabled(NotificationType.LOW_BATTERY));
        appLowBat.setSelected(notificationSettings.isPushNotificationEnabled(NotificationType.LOW_BATTERY));
        emailGuestJoin.setSelected(notificationSettings.isEmailNotificationEnabled(NotificationType.GUEST_JOIN));
        appGuestJoin.setSelected(notificationSettings.isPushNotificationEnabled(NotificationType.GUEST_JOIN));
    }
}
