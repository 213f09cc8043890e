/*
 * Drives the Premium flows through the real screens against a test server. Each test starts with
 * openStore, which seeds the server through its lambda, signs in and sets the shared api and
 * desktop fields, so openStore must run before anything that touches those fields. The test then
 * clicks through the cards. After each step it waits until the front card is of the expected
 * fragment class and shows the expected text, and it ends by reading the subscription back from
 * the server with api.me(). premiumReceipt is the common start of the two failure tests: an unpaid
 * account standing on the Premium receipt.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brameno.android.ui.fragments.AccountFragmentMVP;
import com.brameno.android.ui.fragments.EditPaymentMVP;
import com.brameno.android.ui.fragments.PremiumSwitchingFragment;
import com.brameno.android.ui.fragments.ReceiptModalFragment;
import com.brameno.android.updaters.CurrentUserUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Premium features in the store: buying them, and managing them. */
@RunWith(RobolectricTestRunner.class)
public class PremiumStoreTest extends StoreScreens {

    @Test
    public void buyPremiumAfterAddingACardOnTheReceipt() throws Exception {
        openStore(api -> {
            // The account starts with no card, so the receipt offers "Update Payment Method" where
            // premiumReceipt's receipt offers "Start Subscription".
            api.setPaymentOption(null);
            // A paid outcome is what makes the server's store_subscription read "active" at the
            // end.
            api.setOrderOutcome("paid");
        });
        // The orange button is the entry for an account without Premium; managePremium uses
        // green_premium for a paying account.
        assertTrue(Harness.shown(desktop, R.id.orange_premium));
        desktop.findViewById(R.id.orange_premium).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof PremiumSwitchingFragment
                && showing("$10/mo"), 15000));
        // View.performClick only fires a listener that is already attached, so clicking before the
        // listener exists would do nothing and the next wait would time out.
        assertTrue(Harness.waitInTime(() -> desktop.findViewById(R.id.switch_purchase_container).hasOnClickListeners(), 15000));
        desktop.findViewById(R.id.switch_purchase_container).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof ReceiptModalFragment
                && showing("$10.00") && showing("Update Payment Method"), 15000));
        tap("Update Payment Method");
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof EditPaymentMVP, 15000));
        Harness.submitCard(desktop, "5555 5555 5555 4444", "12", Harness.nextYear(), "123");
        // The receipt shows the new card at once; the purchase pays with the refetched user's card.
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof ReceiptModalFragment
                && showing("4444") && showing("Start Subscription")
                && !CurrentUserUpdater.getCurrentUser().getPaymentOptions().isEmpty(), 15000));
        tap("Start Subscription");

        // The test waits until no view with the id completion_premium_stub is left in the
        // activity, while the Premium card is still in front.
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof PremiumSwitchingFragment
                && desktop.findViewById(R.id.completion_premium_stub) == null, 15000));
        // Premium status lives under "store_subscription", separate from the "subscription" object
        // the Pulse tests read.
        assertEquals("active", api.me().getAsJsonObject("store_subscription").get("status").getAsString());
        assertEquals("premium_monthly", api.me().getAsJsonObject("store_subscription").getAsJsonObject("plan").get("code").getAsString());
    }

    @Test
    public void premiumOrderEndsInPaymentFailedAndOffersPaymentUpdate() throws Exception {
        // Nothing charges a card here.
        premiumReceipt();
        // No order outcome was seeded here, unlike the first test.
        tap("Start Subscription");

        // The message comes from the app's string resource, so the check follows the app's wording
        // instead of a copied literal.
        String paymentFailed = desktop.getString(R.string.store_payment_fail_message);
        assertTrue(Harness.waitInTime(() -> Harness.texts(desktop).contains(paymentFailed), 15000));
        // A payment failure offers update_button, and it leads to the card editor; StoreTest
        // checks that a plain failure offers no such button.
        desktop.findViewById(R.id.update_button).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof EditPaymentMVP, 15000));
        // The failed payment leaves the server's Premium status "inactive".
        assertEquals("inactive", api.me().getAsJsonObject("store_subscription").get("status").getAsString());
    }

    @Test
    public void premiumCardDragsAgainAfterTheOrderCannotBeMade() throws Exception {
        premiumReceipt();
        // The server is out of reach when the order is placed.
        api.stop();
        tap("Start Subscription");

        // An unreachable server gives the general store_fail_message, not the payment-failure
        // message.
        assertTrue(Harness.waitInTime(() -> Harness.texts(desktop).contains(desktop.getString(R.string.store_fail_message)), 15000));
        // The Premium card must come back with its purchase listener attached again before the
        // drag is tried.
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof PremiumSwitchingFragment
                && desktop.findViewById(R.id.switch_purchase_container).hasOnClickListeners(), 15000));
        View card = Harness.card(desktop).getView();
        Harness.touch(card, 10, 40, 90, 90);
        // A positive translationY means the card moved down under the touch, so it still follows
        // drags after the failed order.
        assertTrue(card.getTranslationY() > 0);
    }

    @Test
    public void managePremium() throws Exception {
        // Harness::paying serves as the seeding step, so this account already pays and the store
        // shows green_premium.
        openStore(Harness::paying);
        assertTrue(Harness.shown(desktop, R.id.green_premium));
        desktop.findViewById(R.id.green_premium).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof PremiumSwitchingFragment
                && Harness.shown(desktop, R.id.premium_manage), 15000));
        desktop.findViewById(R.id.premium_manage).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof AccountFragmentMVP, 15000));
        // Manage opens the account card stacked over the Premium card, which is why one back press
        // returns to it.
        assertTrue(((AccountFragmentMVP) Harness.card(desktop)).isStacked());

        desktop.onBackPressed();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof PremiumSwitchingFragment
                && Harness.shown(desktop, R.id.premium_manage), 15000));
    }

    /** The unpaid account opens Premium from the store, then its receipt. */
    private void premiumReceipt() throws Exception {
        // The fresh account keeps its own payment setup, and the receipt waited for below offers
        // "Start Subscription".
        openStore(api -> { });
        desktop.findViewById(R.id.orange_premium).performClick();
        assertTrue(Harness.waitInTime(() -> desktop.findViewById(R.id.switch_purchase_container).hasOnClickListeners(), 15000));
        desktop.findViewById(R.id.switch_purchase_container).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.card(desktop) instanceof ReceiptModalFragment
                && showing("Start Subscription"), 15000));
    }
}
