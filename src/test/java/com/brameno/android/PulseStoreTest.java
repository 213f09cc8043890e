/*
 * Covers the Pulse plan flows: subscribing from Refuel, upgrading, buying extra data, downgrading
 * and a tier with no seats. Each test seeds the server through openStore, then opens the plan
 * card. An account that already has a plan opens it with switch_tiers, and a Refuel account opens
 * it with switch_pulse and then the switching card, as openPlansFromRefuel does. It then calls buy
 * with a product name and the receipt line to wait for. Results are checked both on screen and
 * through subscription(), which reads the account afresh from the server on every call.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brameno.android.ui.fragments.StoreFragmentMVP;
import com.brameno.android.ui.fragments.StoreSelectFragment;
import com.brameno.android.ui.fragments.SwitchingFragmentMVP;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Pulse plans in the store: subscribing, upgrading, buying more data, downgrading. */
@RunWith(RobolectricTestRunner.class)
public class PulseStoreTest extends StoreScreens {

    private JsonObject subscription() {
        // Reading api.me() on each call, rather than keeping one copy, lets later asserts see what
        // the order changed on the server.
        return api.me().getAsJsonObject("subscription");
    }

    @Test
    public void upgradePulsePlan() throws Exception {
        // A paying account has a plan, so openStore waits for switch_tiers instead of refuel_data.
        openStore(api -> Harness.paying(api).setOrderOutcome("paid"));
        desktop.findViewById(R.id.switch_tiers).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof StoreFragmentMVP && showing("Change Plan"), 15000));
        // An upgrade's receipt credits the current plan, shown as "Amount already paid".
        buy("10 GB Monthly", "Amount already paid");

        assertTrue(Harness.waitInTime(() -> showing("Welcome to 10 GB Monthly"), 15000));
        assertEquals("monthly_10gb", subscription().getAsJsonObject("plan").get("code").getAsString());
    }

    @Test
    public void buyMoreDataWhenThePlanIsUsedUp() throws Exception {
        openStore(api -> {
            // Setting usage equal to data_cap uses the plan up, so the card offers "Buy Data"
            // instead of "Change Plan".
            Harness.paying(api).setSubscriptionState("active", api.me().getAsJsonObject("subscription").get("data_cap").getAsLong());
            api.setOrderOutcome("paid");
        });
        desktop.findViewById(R.id.switch_tiers).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof StoreFragmentMVP && showing("Buy Data"), 15000));
        buy("1 GB Extra Data", "Pulse one-time data - 1 GB Extra Data");

        assertTrue(Harness.waitInTime(() -> showing("Welcome to 5 GB Monthly"), 15000));
        JsonObject subscription = subscription();
        // 1073741824 is 1024×1024×1024 bytes, the 1 GB just bought; usage had equalled the cap, so
        // the data left after the purchase is exactly that amount. The header then reads "1GB".
        assertEquals(1073741824L, subscription.get("data_cap").getAsLong() - subscription.get("billing_cycle_usage").getAsLong());
        assertTrue(Harness.waitInTime(() -> Harness.text(desktop, R.id.usage_number).equals("1GB"), 15000));
    }

    @Test
    public void downgradePulsePlan() throws Exception {
        openStore(Harness::paying);
        desktop.findViewById(R.id.switch_tiers).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof StoreFragmentMVP, 15000));
        buy("2 GB Monthly", "Switch to 2 GB Monthly");

        assertTrue(Harness.waitInTime(() -> showing("You are moving to 2 GB Monthly"), 15000));
        // The downgrade is only scheduled: planned_change holds monthly_2gb while the current plan
        // is still monthly_5gb.
        JsonObject change = subscription().getAsJsonObject("planned_change");
        assertEquals("monthly_2gb", change.getAsJsonObject("new_plan").get("code").getAsString());
        assertEquals("monthly_5gb", subscription().getAsJsonObject("plan").get("code").getAsString());
        // The downgrade completion button goes back to the store chooser card.
        desktop.findViewById(R.id.downgrade_completion_button).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof StoreSelectFragment, 15000));
    }

    /** The Refuel account, its orders paid, switches to Pulse and sees the plans to choose from. */
    private void openPlansFromRefuel() throws Exception {
        // No plan is seeded, so openStore treats the account as Refuel and waits for refuel_data.
        openStore(api -> api.setOrderOutcome("paid"));
        desktop.findViewById(R.id.switch_pulse).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof SwitchingFragmentMVP, 15000));
        desktop.findViewById(R.id.switch_purchase_container).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof StoreFragmentMVP && showing("Choose Plan"), 15000));
    }

    @Test
    public void switchRefuelToPulse() throws Exception {
        openPlansFromRefuel();
        // When switching from Refuel, the receipt line carries the plan price.
        buy("5 GB Monthly", "Switch to 5 GB Monthly - $40.00");

        assertTrue(Harness.waitInTime(() -> showing("Welcome to 5 GB Monthly"), 15000));
        assertEquals("active", subscription().get("status").getAsString());
        assertEquals("monthly_5gb", subscription().getAsJsonObject("plan").get("code").getAsString());
    }

    @Test
    public void planWithNoSeatsLeftIsRefused() throws Exception {
        openPlansFromRefuel();
        // The 2 GB tier has no seats left: the server answers 418.
        buy("2 GB Monthly", "Switch to 2 GB Monthly - $15.00");

        // Checks the whole activity through Harness.showing, not only the front card.
        assertTrue(Harness.showing(desktop, "There aren\u2019t any seats left for this Pulse tier. We\u2019ll let you know when we add more."));
        // The refused order leaves the subscription "inactive".
        assertEquals("inactive", subscription().get("status").getAsString());
    }
}
