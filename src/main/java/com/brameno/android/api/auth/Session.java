/*
 * Holds an OAuth token and an invalid flag for one login, while a static field keeps one
 * process-wide current session. setCurrentSession announces validity through a local broadcast,
 * and invalidate sends a global broadcast to SessionStateReceiver that carries the refresh token.
 */
package com.brameno.android.api.auth;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Date;

import org.apache.oltu.oauth2.common.token.OAuthToken;

public class Session {
    public static final String ACTION_SESSION_INVALID =
            "com.brameno.android.SESSION_INVALID";
    public static final String ACTION_SESSION_VALID = "com.brameno.android.SESSION_VALID";
    public static final String EXTRA_REFRESH_TOKEN = "com.brameno.android.REFRESH_TOKEN";

    private static Session currentSession;

    /**
     * Once set, the access token reads as empty and canAuthenticate reports false; nothing here
     * resets the flag.
     */
    private boolean isInvalid = false;

    private OAuthToken token;
    private final Context context;

    public Session(Context context, OAuthToken token) {
        this.context = context;
        this.token = token;
    }

    public static void setCurrentSession(Session session) {
        currentSession = session;
        // session must be non-null, since its context is used for the broadcast.
        LocalBroadcastManager.getInstance(session.getContext()).sendBroadcast(
                new Intent(ACTION_SESSION_VALID)
        );
    }

    public static Session getCurrentSession() {
        return currentSession;
    }

    public String getAccessToken() {
        return token != null && !isInvalid ? token.getAccessToken() : "";
    }

    public String getRefreshToken() {
        // Still returned after invalidate, so the refresh token can travel with the
        // invalid-session broadcast; destroy nulls the token, which makes this empty.
        return token == null ? "" : token.getRefreshToken();
    }

    public boolean canAuthenticate() {
        return token != null && !isInvalid() && !isExpired();
    }

    public boolean isExpired() {
        boolean expired = false;

        if (token != null && !isInvalid()) {
            Long now = new Date().getTime();

            // Compares the current epoch milliseconds directly with getExpiresIn; a null or
            // invalid token is never reported expired.
            if (now < token.getExpiresIn()) {
                expired = true;
            }
        }

        return expired;
    }

    public void invalidate() {
        isInvalid = true;
        Intent intent = new Intent(ACTION_SESSION_INVALID);
        intent.putExtra(EXTRA_REFRESH_TOKEN, getRefreshToken());
        intent.setClass(getContext(), SessionStateReceiver.class);
        getContext().sendBroadcast(intent);
    }

    public void destroy() {
        isInvalid = true;
        token = null;
    }

    private boolean isInvalid() {
        return isInvalid;
    }

    private Context getContext() {
        return context;
    }
}
