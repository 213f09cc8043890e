/*
 * Registers the device for push messages and saves the resulting token. perform starts a chain:
 * getRegistrationID asks GoogleCloudMessaging for an ID under SENDER_ID, the ID is sent with the
 * build's GCM environment through the API client, and the token the server returns is saved in
 * private preferences with the app's versionCode. A failure at either step ends in the error
 * handler, which only logs it.
 */
package com.brameno.android.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brameno.android.BuildConfig;
import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.DeviceToken;

import java.io.IOException;

import rx.Observable;

public class RegisterForGCM {
    private static final String TAG = RegisterForGCM.class.getSimpleName();
    private static final String PROPERTY_REGISTRATION_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private final GoogleCloudMessaging gcm;
    private final Context context;

    public RegisterForGCM(Context context, GoogleCloudMessaging gcm) {
        // Keeps the application context rather than the given one, so an instance does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
        this.gcm = gcm;
        Log.i(TAG, "CREATE");
    }

    public static void perform(Context context, GoogleCloudMessaging gcm) {
        Log.i(TAG, "CREATE AND PERFROM");
        new RegisterForGCM(context, gcm).perform();
    }

    public void perform() {
        Log.i(TAG, "PERFORM");
        registerInBackground();
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The register call runs each time the Observable is subscribed; an IOException becomes an
     * onError signal instead of being thrown.
     */
    private Observable<String> getRegistrationID() {
        return Observable.create(subscriber -> {
            try {
                String registrationID = gcm.register(SENDER_ID);
                subscriber.onNext(registrationID);
            } catch (IOException ex) {
                subscriber.onError(ex);
            }
        });
    }

    private void registerInBackground() {
        getRegistrationID()
                .flatMap((registrationID) -> {
                    DeviceToken token = new DeviceToken(registrationID, BuildConfig.GCM_ENVIRONMENT);
                    return KarmaApplication.getApiClient().getCreateDeviceTokenObservable(token, TAG);
                })
                .subscribe(
                        (DeviceToken t) -> {
                            storeRegistrationID(context, t.getGcmToken());
                            String msg = "Register device, registration ID stored";
                            Log.d(TAG, msg);
                        },
                        (error) -> {
                            // A VolleyError with a network response logs its HTTP status code;
                            // anything else, including a VolleyError without a response, logs its
                            // message.
                            if (error instanceof VolleyError
                                    && ((VolleyError) error).networkResponse != null) {
                                Log.i(TAG, "ERROR " + ((VolleyError) error).networkResponse.statusCode);
                            } else {
                                Log.w(TAG, "Error: " + error.getMessage());
                            }
                        });
    }

    @SuppressLint("CommitPrefEdits")
    private void storeRegistrationID(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        // commit writes synchronously, so the ID and version are saved before this method returns.
        prefs.edit().putString(PROPERTY_REGISTRATION_ID, regId).putInt(PROPERTY_APP_VERSION,
                appVersion).commit();
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // Opens the preferences through the stored application context, not the argument, under
        // the runtime class's simple name.
        return getContext().getSharedPreferences(this.getClass().getSimpleName(), Context
                .MODE_PRIVATE);
    }

    private Context getContext() {
        return context;
    }
}
