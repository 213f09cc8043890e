package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brameno.android.ui.fragments.AccountFragmentMVP;
import com.brameno.android.ui.fragments.EditPaymentMVP;
import com.brameno.android.ui.fragments.PremiumSwitchingFragment;
import com.brameno.android.ui.fragments.ReceiptModalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** Premium features in the store: buying them, and managing them. */
@RunWith(RobolectricTestRunner.class)
public class PremiumStoreTest extends StoreScreens {

    @Test
    public void buyPremium() throws Exception {
        openStore(ApiServer::refuel);
        assertTrue(shown(R.id.orange_premium));
        desktop.findViewById(R.id.orange_premium).performClick();
        assertTrue(until(() -> top() instanceof PremiumSwitchingFragment && showing("$10/mo")));
        assertTrue(until(() -> desktop.findViewById(R.id.switch_purchase_container).hasOnClickListeners()));
        desktop.findViewById(R.id.switch_purchase_container).performClick();
        assertTrue(until(() -> top() instanceof ReceiptModalFragment && showing("$10.00") && showing("4242")));
        tap("Start Subscription");

        assertTrue(until(() -> top() instanceof PremiumSwitchingFragment && desktop.findViewById(R.id.completion_premium_stub) == null));
        assertEquals("active", api.me().getAsJsonObject("store_subscription").get("status").getAsString());
        assertEquals("premium_monthly", api.me().getAsJsonObject("store_subscription").getAsJsonObject("plan").get("code").getAsString());
    }

    @Test
    public void premiumOrderWithDeclinedCardOffersPaymentUpdate() throws Exception {
        openStore(ApiServer::refuel);
        api.declineCards(true);
        desktop.findViewById(R.id.orange_premium).performClick();
        assertTrue(until(() -> desktop.findViewById(R.id.switch_purchase_container).hasOnClickListeners()));
        desktop.findViewById(R.id.switch_purchase_container).performClick();
        assertTrue(until(() -> top() instanceof ReceiptModalFragment && showing("Start Subscription")));
        tap("Start Subscription");

        String paymentFailed = desktop.getString(R.string.store_payment_fail_message);
        assertTrue(until(() -> Harness.texts(desktop).contains(paymentFailed)));
        desktop.findViewById(R.id.update_button).performClick();
        assertTrue(until(() -> top() instanceof EditPaymentMVP));
        assertEquals("inactive", api.me().getAsJsonObject("store_subscription").get("status").getAsString());
    }

    @Test
    public void managePremium() throws Exception {
        openStore(api -> { });
        assertTrue(shown(R.id.green_premium));
        desktop.findViewById(R.id.green_premium).performClick();
        assertTrue(until(() -> top() instanceof PremiumSwitchingFragment && shown(R.id.premium_manage)));
        desktop.findViewById(R.id.premium_manage).performClick();
        assertTrue(until(() -> top() instanceof AccountFragmentMVP));
        assertTrue(((AccountFragmentMVP) top()).isStacked());

        desktop.onBackPressed();
        assertTrue(until(() -> top() instanceof PremiumSwitchingFragment && shown(R.id.premium_manage)));
    }
}
