/*
 * Tests plan and premium-feature changes on the seeded account. Each test prepares the server in
 * launch's callback, usually opens the billing tab or the store, taps through the layers that
 * slide in, and then checks both the on-screen texts and the server's stored account JSON.
 * buyPremium is the shared starting point for the two premium-cancelling tests. Two tests post
 * events to ViewChangeNotifier directly to open layers that no visible control reaches.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.IntroBoostView;
import com.brameno.android.ui.view.NewStoreView;
import com.brameno.android.ui.view.PremiumSwitchingView;
import com.brameno.android.ui.view.TrySubView;
import com.brameno.android.updaters.ViewChangeNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** Plan and Premium changes reached from the billing tab, the switching explainer and the try-subscription layer. */
@RunWith(RobolectricTestRunner.class)
public class BillingPlansTest extends BillingBase {

    /**
     * The date the screens should show, 30 days ahead, written as the full month name and then the
     * day. The L keeps 30 * 86400000 = 2,592,000,000 ms from overflowing int.
     */
    private static final String IN_30_DAYS = new SimpleDateFormat("MMMM d", Locale.US)
            .format(new Date(System.currentTimeMillis() + 30 * 86400000L));

    private String storeStatus() {
        // Reads the premium status straight from the server's account record, so the waits below
        // check what the server holds, not only the screen.
        return api.me().getAsJsonObject("store_subscription").get("status").getAsString();
    }

    /** A paying account tries premium features from the tab, buys it on the receipt, and opens the tab again to see it. */
    private void buyPremium() throws Exception {
        // paying gives the seeded account a subscription, and the premium order is answered as
        // paid.
        launch(api -> Harness.paying(api).setOrderOutcome("paid"));
        openBillingTab();
        activity.findViewById(R.id.billing_premium_flip).performClick();
        // Waiting for the click listener as well as visibility means the tap lands on a container
        // that can react.
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.switch_purchase_container)
                && activity.findViewById(R.id.switch_purchase_container).hasOnClickListeners(), 10000));
        activity.findViewById(R.id.switch_purchase_container).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.purchase_button), 10000));
        activity.findViewById(R.id.purchase_button).performClick();
        // The order counts as done once the server reports the store subscription active and the
        // completion stub can no longer be found by id.
        assertTrue(Harness.waitInTime(() -> "active".equals(storeStatus())
                && activity.findViewById(R.id.completion_premium_stub) == null, 15000));
        dismiss(PremiumSwitchingView.class);
        // Reopening loads the tab afresh, so the texts checked next come from the updated server
        // record.
        reopenBillingTab();
        // Included with the subscription, so $0.
        assertEquals(Arrays.asList("Active", "$0 on " + IN_30_DAYS, "Turn off premium features"),
                Arrays.asList(Harness.text(activity, R.id.billing_premium_info_1), Harness.text(activity, R.id.billing_premium_info_2),
                        Harness.text(activity, R.id.billing_premium_flip)));
    }

    @Test
    public void cancelPremium() throws Exception {
        buyPremium();
        // With premium active, the same flip control now cancels it.
        activity.findViewById(R.id.billing_premium_flip).performClick();

        // The server must record the cancellation and the tab must swap the flip for the resume
        // button. The first info text still reads Active, and the end date is the renewal date.
        assertTrue(Harness.waitInTime(() -> "cancelled".equals(storeStatus())
                && Harness.shown(activity, R.id.billing_premium_error_button), 10000));
        assertEquals(Arrays.asList("Active", "Cancelled", "Premium features are cancelled and end on " + IN_30_DAYS + ".",
                        "Resume premium features"),
                Arrays.asList(Harness.text(activity, R.id.billing_premium_info_1), Harness.text(activity, R.id.billing_premium_info_2),
                        Harness.text(activity, R.id.billing_premium_error_message),
                        Harness.text(activity, R.id.billing_premium_error_button)));
        assertFalse(Harness.shown(activity, R.id.billing_premium_flip));
    }

    @Test
    public void keepPremiumAfterCancelling() throws Exception {
        buyPremium();
        activity.findViewById(R.id.billing_premium_flip).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.billing_premium_error_button), 10000));
        // The resume button undoes the cancellation: the server goes back to active, and the tab
        // returns to the flip control with the error layout hidden.
        activity.findViewById(R.id.billing_premium_error_button).performClick();

        assertTrue(Harness.waitInTime(() -> "active".equals(storeStatus()) && Harness.shown(activity, R.id.billing_premium_flip), 10000));
        assertEquals(Arrays.asList("Active", "$0 on " + IN_30_DAYS, "Turn off premium features"),
                Arrays.asList(Harness.text(activity, R.id.billing_premium_info_1), Harness.text(activity, R.id.billing_premium_info_2),
                        Harness.text(activity, R.id.billing_premium_flip)));
        assertFalse(Harness.shown(activity, R.id.billing_premium_error_layout));
    }

    @Test
    public void tryPremiumAndTryAPlanFromTheTab() throws Exception {
        // An empty callback leaves the seeded account as it is, which the tab shows without a
        // plan.
        launch(api -> { });
        openBillingTab();
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("Your membership", "Try a boost", "Try premium features")));
        // Refuel has no plan, so no plan data row.
        assertFalse(Harness.texts(activity).contains("Plan data"));

        activity.findViewById(R.id.billing_premium_flip).performClick();
        // The premium flip on this account opens the switching explainer layer.
        assertTrue(Harness.waitInTime(() -> layer(PremiumSwitchingView.class) != null, 10000));
        dismiss(PremiumSwitchingView.class);

        activity.findViewById(R.id.billing_subscription_flip).performClick();
        // The plan store: every plan on offer, none of them current.
        assertTrue(Harness.showing(activity, "Choose Plan"));
        assertNotNull(layer(NewStoreView.class));
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("2 GB Monthly", "5 GB Monthly", "10 GB Monthly")));
    }

    @Test
    public void cancelScheduledDowngrade() throws Exception {
        launch(Harness::paying);
        // The downgrade is scheduled in the plan store.
        activity.findViewById(R.id.desktop_store_button).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.switch_tiers), 10000));
        // switch_tiers lists the plans; picking the smaller one and confirming schedules the
        // change, which shows up as planned_change on the server.
        activity.findViewById(R.id.switch_tiers).performClick();
        assertTrue(Harness.showing(activity, "2 GB Monthly"));
        Harness.tap(activity.getWindow().getDecorView(), "2 GB Monthly");
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.purchase_container), 10000));
        activity.findViewById(R.id.purchase_container).performClick();
        assertTrue(Harness.showing(activity, "You are moving to 2 GB Monthly"));
        assertTrue(api.me().getAsJsonObject("subscription").has("planned_change"));

        // Later, with the data used up and the app started again, the out-of-data banner opens the
        // store, which offers to stay on the plan.
        api.setSubscriptionState("active", api.me().getAsJsonObject("subscription").get("data_cap").getAsLong());
        // Closing everything and launching again makes the app load the new usage at start.
        Harness.closeAll();
        activity = Harness.launch();
        assertTrue(Harness.showing(activity, "You\u2019ve used up your data for this period."));
        // The condition never holds, so this waits out 1100 ms before the banner is tapped.
        Harness.waitInTime(() -> false, 1100);
        activity.findViewById(R.id.persistent_notification).performClick();
        assertTrue(Harness.showing(activity, "Stay on 5 GB Monthly"));
        Harness.tap(activity.getWindow().getDecorView(), "Stay on 5 GB Monthly");

        assertTrue(Harness.showing(activity, "Resuming your subscription!"));
        assertFalse(api.me().getAsJsonObject("subscription").has("planned_change"));
        assertEquals("monthly_5gb", api.me().getAsJsonObject("subscription").getAsJsonObject("plan").get("code").getAsString());
    }

    @Test
    public void switchingExplainer() throws Exception {
        launch(Harness::paying);
        openBillingTab();
        // Its link on the tab is hidden once the tab has loaded, so the event it posts is posted here.
        assertFalse(Harness.shown(activity, R.id.subscription_switch_warning));
        ViewChangeNotifier.getInstance().post(new ViewEvent(9, null));

        // The explainer names the plan the seeded paying account is on.
        assertTrue(Harness.showing(activity, "You are on Pulse"));
        assertTrue(Harness.texts(activity).contains("You are on the 5 GB Monthly plan. Manage it from your dashboard."));
        dismiss(IntroBoostView.class);
    }

    @Test
    public void trySubscriptionLayer() throws Exception {
        launch(api -> { });
        // No control posts this event; it opens when posted.
        ViewChangeNotifier.getInstance().post(new ViewEvent(10, null));
        // The layer comes in asynchronously, so it is polled for rather than looked up at once.
        assertTrue(Harness.waitInTime(() -> layer(TrySubView.class) != null, 10000));

        // The tap must start an ACTION_VIEW intent for the dashboard, and getNextStartedActivity
        // takes it from Robolectric's record of started intents.
        Harness.tap(activity.getWindow().getDecorView(), activity.getString(R.string.try_sub));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.mobileapp.example/dashboard", browser.getDataString());
        dismiss(TrySubView.class);
        assertNull(layer(TrySubView.class));
    }
}
