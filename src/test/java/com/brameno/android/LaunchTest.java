/*
 * With the servers up and no signIn call, launching the app must end on LoginActivity, whose
 * sign-in button is both visible and clickable; Harness.launch follows any redirect to the front
 * activity.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.brameno.android.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherWithoutSessionShowsSignIn() throws Exception {
        Harness.servers();
        Activity activity = Harness.launch();

        assertEquals(LoginActivity.class, activity.getClass());
        View signIn = activity.findViewById(R.id.sign_in_button);
        assertTrue(signIn.isShown() && signIn.hasOnClickListeners());
    }
}
