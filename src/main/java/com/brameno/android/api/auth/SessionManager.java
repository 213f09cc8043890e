/*
 * Tears down a session by marking it invalid and dropping its token, wiping the stored token file,
 * and then sending an explicit broadcast to SessionStateReceiver. The storage defaults to an
 * OAuthTokenStorage over the same context.
 */
package com.brameno.android.api.auth;

import android.content.Context;
import android.content.Intent;

import com.brameno.android.OAuthTokenStorage;

public class SessionManager {

    public static final String ACTION_SESSION_DESTROY = "com.brameno.android.SESSION_DESTROY";

    private final Context context;
    private final OAuthTokenStorage storage;

    public SessionManager(Context context) {
        this(context, new OAuthTokenStorage(context));
    }

    public SessionManager(Context context, OAuthTokenStorage tokenStorage) {
        this.context = context.getApplicationContext();
        this.storage = tokenStorage;
    }

    public void destroyCurrentSession() {
        // A current session must have been set beforehand, because destroySession calls destroy on
        // it directly.
        destroySession(Session.getCurrentSession());
    }

    public void destroySession(Session session) {
        session.destroy();
        getStorage().clear();
        Intent sessionDestroyBroadcast = new Intent(ACTION_SESSION_DESTROY);
        sessionDestroyBroadcast.setClass(getContext(), SessionStateReceiver.class);
        getContext().sendBroadcast(sessionDestroyBroadcast);
    }

    public OAuthTokenStorage getStorage() {
        return storage;
    }

    public Context getContext() {
        return context;
    }
}
