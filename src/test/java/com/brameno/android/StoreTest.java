/*
 * Covers the store for a Refuel account, which has no plan: buying data from refuel_data, both
 * failure banners, and the lite refuel store that opens when a ViewEvent is posted to the
 * ViewChangeNotifier instance. Orders go through buy from StoreScreens. Results are checked on
 * screen and in the server's "balance", counted in bytes. A test can change the seeded order
 * outcome partway through, because the server stays live for the whole test.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.fragments.EditPaymentMVP;
import com.brameno.android.ui.fragments.RefuelStoreLiteMVP;
import com.brameno.android.ui.fragments.StoreFragmentMVP;
import com.brameno.android.updaters.ViewChangeNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The store for an account on Refuel: buying data, and the lite refuel store. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends StoreScreens {

    @Test
    public void buyRefuelData() throws Exception {
        openStore(api -> api.setOrderOutcome("paid"));
        desktop.findViewById(R.id.refuel_data).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof StoreFragmentMVP, 15000));
        buy("1 GB Refuel", "Refuel data - 1 GB Refuel");

        assertTrue(Harness.waitInTime(() -> showing("Data added"), 15000));
        assertTrue(showing("Your balance is now 1GB."));
        // 1073741824 bytes is 1024³, the "1 GB Refuel" bought, and matches the "1GB" the header
        // shows next.
        assertEquals(1073741824L, api.me().get("balance").getAsLong());
        assertTrue(Harness.waitInTime(() -> Harness.text(desktop, R.id.usage_number).equals("1GB"), 15000));
    }

    @Test
    public void refuelOrderThatFailsShowsItsBanner() throws Exception {
        // Nothing charges a card here: the order ends "payment failed".
        openStore(api -> { });
        desktop.findViewById(R.id.refuel_data).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof StoreFragmentMVP, 15000));
        buy("1 GB Refuel", "Refuel data - 1 GB Refuel");
        String paymentFailed = desktop.getString(R.string.store_payment_fail_message);
        assertTrue(Harness.waitInTime(() -> Harness.texts(desktop).contains(paymentFailed), 15000));
        desktop.findViewById(R.id.update_button).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof EditPaymentMVP, 15000));

        // Back to the chooser, and a new try that the server refuses.
        desktop.onBackPressed();
        // The first back press leaves the card editor and the second leaves the refuel card, which
        // brings back the chooser with refuel_data.
        desktop.onBackPressed();
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.refuel_data), 15000));
        // The outcome is changed after the first attempt, so only the second order is refused.
        api.setOrderOutcome("failed");
        desktop.findViewById(R.id.refuel_data).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof StoreFragmentMVP, 15000));
        buy("5 GB Refuel", "Refuel data - 5 GB Refuel");
        String failed = desktop.getString(R.string.store_fail_message);
        assertTrue(Harness.waitInTime(() -> Harness.texts(desktop).contains(failed), 15000));
        // A plain refusal offers no update_button, unlike the payment failure above.
        assertFalse(Harness.shown(desktop, R.id.update_button));
        // Neither order added data, so the balance is still 0.
        assertEquals(0L, api.me().get("balance").getAsLong());
    }

    @Test
    public void liteRefuelStoreOpensWhenPostedAndSells() throws Exception {
        openStore(api -> api.setOrderOutcome("paid"));
        // Backing out first means the lite store is opened by the posted event, not from the
        // chooser.
        desktop.onBackPressed();
        // The event carries the code 7 and no payload, and the test expects RefuelStoreLiteMVP to
        // come to the front after it.
        ViewChangeNotifier.getInstance().post(new ViewEvent(7, null));
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof RefuelStoreLiteMVP, 15000));
        buy("5 GB Refuel", "Refuel data - 5 GB Refuel");

        assertTrue(Harness.waitInTime(() -> showing("Data added"), 15000));
        // 5368709120 is 5 × 1073741824, the 5 GB refuel bought.
        assertEquals(5368709120L, api.me().get("balance").getAsLong());
    }
}
