package com.brameno.android.presenter;

import android.os.Handler;
import android.os.Parcel;

import com.brameno.android.KarmaApplication;
import com.brameno.android.R;
import com.brameno.android.api.models.NotificationSettings;
import com.brameno.android.api.models.NotificationType;
import com.brameno.android.ui.view.SettingsPageView;

public class SettingsPagePresenter extends BasePresenter<SettingsPageView> {
    final static String TAG = SettingsPagePresenter.class.getSimpleName();
    NotificationSettings currentSet;


    @Override
    public void onCreate() {
        super.onCreate();

        // A set cached from an earlier load is shown at once. Otherwise view state LOADING stays until
        // the fetch returns.
        if(currentSet!=null) {
            view.loadSet(currentSet);
        }  else {
            view.setViewState(SettingsPageView.LOADING);
        }

        // Posting defers the fetch until after onCreate returns, on the looper of the thread that
        // created the handler.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                KarmaApplication.getApiClient().getNotificationSettingsObservable(TAG)
                        .subscribe((set) -> {
                            currentSet = set;
                            // The response can arrive after the view is gone, so the view is
                            // checked before loading.
                            if(view!=null) {
                                view.loadSet(currentSet);
                            }

                        }, (throwable) -> {
                            // Load errors are ignored.
                        });
            }
        });

    }


    /**
     * Needs currentSet to be loaded. Each id flips one email or push flag, and an unknown id still
     * saves the set unchanged.
     */
    public void clickedNotificationOption(int id) {
        // A copy of the set as it was, put back if the save fails.
        Parcel parcel = Parcel.obtain();
        currentSet.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NotificationSettings saved = NotificationSettings.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        switch(id) {
            case R.id.email_note_out_data:
                currentSet.toggleEmailNotificationType(NotificationType.LOW_BALANCE);
                break;
            case R.id.app_note_out_data:
                currentSet.togglePushNotificationType(NotificationType.LOW_BALANCE);
                break;
            case R.id.email_note_bat_low:
                currentSet.toggleEmailNotificationType(NotificationType.LOW_BATTERY);
                break;
            case R.id.app_note_bat_low:
                currentSet.togglePushNotificationType(NotificationType.LOW_BATTERY);
                break;
            case R.id.email_note_guest_joins:
                currentSet.toggleEmailNotificationType(NotificationType.GUEST_JOIN);
                break;
            case R.id.app_note_guest_joins:
                currentSet.togglePushNotificationType(NotificationType.GUEST_JOIN);
                break;
        }

        // On success the server's returned set replaces the local one. On failure the set as it
        // was is put back and the view is redrawn from it.
        KarmaApplication.getApiClient().getSaveNotificationObservable(currentSet, TAG)
                .subscribe((settings) -> {
                    currentSet = settings;
                }, (throwable) -> {
                    currentSet = saved;
                    if(view!=null) {
                        view.loadSet(currentSet);
                    }
                });
    }

}
