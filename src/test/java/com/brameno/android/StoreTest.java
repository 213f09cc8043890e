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

import server.ApiServer;

/** The store for an account on Refuel: buying data, and the lite refuel store. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends StoreScreens {

    @Test
    public void buyRefuelData() throws Exception {
        openStore(ApiServer::refuel);
        desktop.findViewById(R.id.refuel_data).performClick();
        assertTrue(until(() -> top() instanceof StoreFragmentMVP));
        buy("1 GB Refuel", "Refuel data - 1 GB Refuel");

        assertTrue(until(() -> showing("Data added")));
        assertTrue(showing("Your balance is now 2GB."));
        assertEquals(2147483648L, api.me().get("balance").getAsLong());
        assertTrue(until(() -> text(R.id.usage_number).equals("2GB")));
    }

    @Test
    public void refuelOrderThatFailsShowsItsBanner() throws Exception {
        openStore(ApiServer::refuel);
        api.setOrderOutcome("payment_failed");
        desktop.findViewById(R.id.refuel_data).performClick();
        assertTrue(until(() -> top() instanceof StoreFragmentMVP));
        buy("1 GB Refuel", "Refuel data - 1 GB Refuel");
        String paymentFailed = desktop.getString(R.string.store_payment_fail_message);
        assertTrue(until(() -> Harness.texts(desktop).contains(paymentFailed)));
        desktop.findViewById(R.id.update_button).performClick();
        assertTrue(until(() -> top() instanceof EditPaymentMVP));

        // Back to the chooser, and a new try that the server refuses.
        desktop.onBackPressed();
        desktop.onBackPressed();
        assertTrue(until(() -> shown(R.id.refuel_data)));
        api.setOrderOutcome("failed");
        desktop.findViewById(R.id.refuel_data).performClick();
        assertTrue(until(() -> top() instanceof StoreFragmentMVP));
        buy("5 GB Refuel", "Refuel data - 5 GB Refuel");
        String failed = desktop.getString(R.string.store_fail_message);
        assertTrue(until(() -> Harness.texts(desktop).contains(failed)));
        assertFalse(shown(R.id.update_button));
        assertEquals(1073741824L, api.me().get("balance").getAsLong());
    }

    @Test
    public void liteRefuelStoreOpensWhenPostedAndSells() throws Exception {
        openStore(ApiServer::refuel);
        desktop.onBackPressed();
        ViewChangeNotifier.getInstance().post(new ViewEvent(7, null));
        assertTrue(until(() -> top() instanceof RefuelStoreLiteMVP));
        buy("5 GB Refuel", "Refuel data - 5 GB Refuel");

        assertTrue(until(() -> showing("Data added")));
        assertEquals(6442450944L, api.me().get("balance").getAsLong());
    }
}
