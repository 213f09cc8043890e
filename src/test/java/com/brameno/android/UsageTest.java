/*
 * Opens the usage chart of the default signed-in account and steps through the daily, weekly and
 * monthly periods. waitForBars checks each period's bar count and the newest total. The test then
 * revokes the server's access tokens so the next load fails, and checks that the error banner's
 * Dismiss button returns to the device list.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brameno.android.ui.fragments.DeviceListFragmentMVP;
import com.brameno.android.ui.widget.bars.BarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsageTest {

    @Test
    public void usageChartShowsEachPeriodAndClosesWhenLoadFails() throws Exception {
        Harness.signIn();
        Activity activity = Harness.launch();
        activity.findViewById(R.id.desktop_usage_button).performClick();

        // today's bar last (seeded 50 MB down + 10 MB up), then weekly and monthly totals
        assertTrue(waitForBars(activity, 7, "60MB"));
        activity.findViewById(R.id.usage_weekly).performClick();
        // The weekly view has 4 bars and the monthly view 3, each ending on its own total.
        assertTrue(waitForBars(activity, 4, "1.44GB"));
        activity.findViewById(R.id.usage_monthly).performClick();
        assertTrue(waitForBars(activity, 3, "5.71GB"));

        // a failed load tells the user and its Dismiss closes the card
        Harness.servers().revokeAccessTokens();
        // This click starts a load with the revoked tokens, which brings up the failure message.
        activity.findViewById(R.id.usage_daily).performClick();
        String message = "Usage has failed to load and we have to close. Please try again. Sorry";
        assertTrue(Harness.waitInTime(() -> Harness.texts(activity).contains(message), 10000));
        // The failure banner reuses the update_button id, here labelled "Dismiss".
        TextView dismiss = (TextView) activity.findViewById(R.id.update_button);
        assertEquals("Dismiss", dismiss.getText().toString());
        dismiss.performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(activity) instanceof DeviceListFragmentMVP, 10000));
    }

    private static boolean waitForBars(Activity activity, int count, String lastTotal) {
        // The chart is looked up anew on each check, and the null and adapter checks keep the cast
        // and getCount from failing while the chart is still being built; the last entry of
        // Harness.texts is taken as the newest total.
        return Harness.waitInTime(() -> activity.findViewById(R.id.usage_bars) != null
                && ((BarView) activity.findViewById(R.id.usage_bars)).getAdapter() != null
                && ((BarView) activity.findViewById(R.id.usage_bars)).getAdapter().getCount() == count
                && Harness.texts(activity).get(Harness.texts(activity).size() - 1).equals(lastTotal), 10000);
    }
}
