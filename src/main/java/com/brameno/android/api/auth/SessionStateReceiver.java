/*
 * Handles session broadcasts. An invalid-session action exchanges the refresh token carried in the
 * intent for a new login and installs it as the current Session. A destroy action, or a failed
 * refresh, opens LoginActivity.
 */
package com.brameno.android.api.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brameno.android.ui.activities.LoginActivity;

public class SessionStateReceiver extends BroadcastReceiver {

    private static final String TAG = SessionStateReceiver.class.getSimpleName();

    private final LoginClient loginClient = new LoginClient();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Any other action matches neither branch and is ignored.
        if (action.equals("com.brameno.android.SESSION_INVALID")) {

            refreshAuthorizationToken(context, intent);

        } else if (action.equals("com.brameno.android.SESSION_DESTROY")) {

            presentLoginActivity(context);
        }

    }

    private void refreshAuthorizationToken(final Context context, Intent intent) {

        final String refreshToken = intent.getStringExtra("com.brameno.android.REFRESH_TOKEN");

        // On success the new OAuth token replaces the current session; on error the user is sent
        // to login with an explanatory message instead.
        loginClient.getLoginWithRefresh(refreshToken)
                .subscribe(login -> {
                    Session session = new Session(context.getApplicationContext(), login.getOAuthToken());
                    Session.setCurrentSession(session);
                    Log.d(TAG, "Refreshed");
                }, error -> presentLoginActivity(context, "Oops there was a problem. Please login again."));
    }

    private void presentLoginActivity(Context context) {

        presentLoginActivity(context, null);
    }

    private void presentLoginActivity(Context context, CharSequence message) {

        Intent loginIntent = new Intent(context, LoginActivity.class);
        // A BroadcastReceiver's context has no activity task of its own, so starting an activity
        // from it needs this flag.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The destroy path passes no message, so its login intent carries no EXTRA_TEXT.
        if (message != null) {
            loginIntent.putExtra(Intent.EXTRA_TEXT, message);
        }

        context.startActivity(loginIntent);
    }
}
