/*
 * Persists a single OAuth token as a JSON string under one key in a private shared-preferences
 * file and reads it back. store writes the access token, refresh token, expires_in and scope, and
 * load rebuilds a BasicOAuthToken only when the first three keys are present, returning null
 * otherwise. clear wipes the whole file. Each method reopens the same preferences file, so the
 * only state held is the application context.
 */
package com.brameno.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.oltu.oauth2.common.token.BasicOAuthToken;
import org.apache.oltu.oauth2.common.token.OAuthToken;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthTokenStorage {
    // This is SharedPrefs key that you store your credentials under
    private final static String OAUTH_CREDENTIALS_PREFERENCES_KEY =
            "OAUTH_CREDENTIALS_PREFERENCES_KEY";
    // The SharedPref identifier
    private final static String OAuthTokenStorageFileName = "oauth_token";

    // Application Context
    private final Context context;

    public OAuthTokenStorage(Context context) {
        // Keeps the application context rather than the caller's, so holding this object does not
        // keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Saves given oauth token to shared preferences
     * @param oauthToken token to save
     */
    public void store(OAuthToken oauthToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(OAuthTokenStorageFileName,
                Context.MODE_PRIVATE);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", oauthToken.getAccessToken());
            jsonObject.put("refresh_token", oauthToken.getRefreshToken());
            jsonObject.put("expires_in", oauthToken.getExpiresIn());
            jsonObject.put("scope", oauthToken.getScope());

            // apply writes asynchronously, and a JSON failure skips the write, so any previously
            // stored token stays in place.
            sharedPreferences
                    .edit()
                    // Save the token as String
                    .putString(OAUTH_CREDENTIALS_PREFERENCES_KEY, jsonObject.toString())
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads OAuth token from shared preferences
     */
    public OAuthToken load() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(OAuthTokenStorageFileName,
                Context.MODE_PRIVATE);

        OAuthToken oauthToken = null;
        try {
            // A missing entry defaults to an empty object, which fails the key check below, so
            // load returns null.
            JSONObject jsonObject = new JSONObject(
                    sharedPreferences.getString(OAUTH_CREDENTIALS_PREFERENCES_KEY, "{}")
            );

            // scope is not required; optString yields an empty string when it is absent.
            if (jsonObject.has("access_token") && jsonObject.has("expires_in") &&
                    jsonObject.has("refresh_token")) {
                oauthToken = new BasicOAuthToken(
                        jsonObject.getString("access_token"),
                        Long.valueOf(jsonObject.getLong("expires_in")),
                        jsonObject.getString("refresh_token"),
                        jsonObject.optString("scope")

                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return oauthToken;
    }

    public void clear() {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(OAuthTokenStorageFileName, Context.MODE_PRIVATE);
        // Clears every key in the file, not only the credentials entry.
        sharedPreferences.edit().clear().apply();
    }
}
