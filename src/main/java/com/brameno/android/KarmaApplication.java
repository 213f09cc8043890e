package com.brameno.android;

import android.app.Application;
import android.content.Intent;

import com.brameno.android.api.auth.Session;
import com.brameno.android.api.stack.APIClient;
import com.brameno.android.hotspot.HotspotStatusService;

import java.util.ArrayList;

/**
 * Holds what lives as long as the process: the one APIClient, the stack of card fragment tags
 * and whether an activity is in front.
 */
public class KarmaApplication extends Application {

    private static APIClient apiClient;

    /**
     * Tags of the card fragments, bottom first. The activity adds and removes entries in place.
     */
    private static ArrayList<String> fragmentStack = new ArrayList<>();

    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();

        // The stored token, or none, becomes the current session, so the launcher can ask it
        // whether the user is signed in. A login later replaces it and hands it to the client.
        Session.setCurrentSession(new Session(this, new OAuthTokenStorage(this).load()));
        apiClient = new APIClient(this, Session.getCurrentSession());

        // Nothing else starts the hotspot status service. It runs MQTT only while an activity is
        // visible on Wi-Fi.
        startService(new Intent(this, HotspotStatusService.class));
    }

    public static APIClient getApiClient() {
        return apiClient;
    }

    public static ArrayList<String> getFragmentStack() {
        return fragmentStack;
    }

    public static void setFragmentStack(ArrayList<String> fragmentStack) {
        KarmaApplication.fragmentStack = fragmentStack;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
