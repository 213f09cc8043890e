package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.brameno.android.ui.view.EditPaymentView;
import com.brameno.android.ui.view.SwitchingView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Account's billing tab: summary, billing address, card, turning the subscription off and resuming it. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends BillingBase {

    @Before
    public void open() throws Exception {
        launch();
        openBillingTab();
    }

    @Test
    public void summaryShowsPlanRenewalPremiumPaymentAndAddress() {
        String renewal = new SimpleDateFormat("MMM d", Locale.US).format(new Date(System.currentTimeMillis() + 20 * 86400000L));
        // 5 GB plan with 1.5 GB used; $50 less the $10 referral credit; no premium; the seeded Visa.
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("5 GB Monthly", "3.5GB remaining",
                "$40.00 on " + renewal, "Turn off subscription", "Inactive", "Try premium features", "4242",
                "Olivia Owner", "1 Main Street", "2B", "Springfield, IL 12345")));
    }

    @Test
    public void editBillingAddress() {
        activity.findViewById(R.id.billing_info_edit).performClick();
        assertTrue(Harness.waitFor(() -> Harness.shown(activity, R.id.full_name), 10000));
        // The form starts from the stored address, spinners included.
        assertEquals("1 Main Street", ((EditText) activity.findViewById(R.id.address1)).getText().toString());
        Spinner state = activity.findViewById(R.id.state);
        Spinner country = activity.findViewById(R.id.country);
        assertEquals("IL", state.getSelectedItem().toString());
        assertEquals("United States", country.getSelectedItem().toString());

        ((EditText) activity.findViewById(R.id.address1)).setText("9 Harbour Road");
        ((EditText) activity.findViewById(R.id.city)).setText("Buffalo");
        ((EditText) activity.findViewById(R.id.zip)).setText("14201");
        state.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.states_array)).indexOf("NY"));
        country.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.country_array)).indexOf("Canada"));
        activity.findViewById(R.id.save_layout).performClick();

        assertTrue(Harness.showing(activity, "Your billing info has been updated."));
        assertTrue(Harness.waitFor(() -> !Harness.shown(activity, R.id.full_name), 10000));
        JsonObject address = api.billingAddress();
        assertEquals("Olivia Owner", address.get("full_name").getAsString());
        assertEquals("9 Harbour Road", address.get("address").getAsString());
        assertEquals("Buffalo", address.get("city").getAsString());
        assertEquals("14201", address.get("postal_code").getAsString());
        assertEquals("NY", address.get("region_code").getAsString());
        assertEquals("CA", address.get("country_code").getAsString());
    }

    private void submitCard(String number, String month, String year, String cvv) {
        ViewGroup fields = activity.findViewById(R.id.field_holder);
        String[] values = {number, month, year, cvv};
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        activity.findViewById(R.id.save_layout).performClick();
    }

    private String cardOnFile() {
        assertEquals(1, api.me().getAsJsonArray("payment_options").size());
        return api.me().getAsJsonArray("payment_options").get(0).getAsJsonObject().get("partial_number").getAsString();
    }

    @Test
    public void addCreditCard() {
        activity.findViewById(R.id.billing_payment_info_edit).performClick();
        assertTrue(Harness.waitFor(() -> Harness.shown(activity, R.id.field_holder), 10000));
        String nextYear = String.format(Locale.US, "%02d", (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);

        // Fields that make no valid card are not sent: a number failing the Luhn check, a past expiry.
        submitCard("4242424242424241", "12", nextYear, "123");
        submitCard("4242424242424242", "01", "20", "123");
        Harness.waitInTime(() -> false, 500);
        assertTrue(Harness.shown(activity, R.id.save) && !Harness.shown(activity, R.id.progress));
        assertEquals("4242", cardOnFile());

        // A card the server refuses leaves the old one and the form open for another try.
        api.declineCards(true);
        submitCard("4000 0566 5566 5556", "12", nextYear, "123");
        assertTrue(Harness.showing(activity, "There was an issue updating your payment info. Please try again."));
        assertTrue(Harness.shown(activity, R.id.save) && layer(EditPaymentView.class) != null);
        assertEquals("4242", cardOnFile());

        api.declineCards(false);
        activity.findViewById(R.id.save_layout).performClick();
        assertTrue(Harness.showing(activity, "Your payment info has been updated."));
        assertTrue(Harness.waitInTime(() -> layer(EditPaymentView.class) == null, 10000));
        // The new card replaces the old one at the server.
        assertFalse("4242".equals(cardOnFile()));
    }

    /** Turn off subscription, then the switch to Refuel, up to its completion. */
    private void turnOff() {
        activity.findViewById(R.id.billing_subscription_flip).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.switch_purchase_container), 10000));
        activity.findViewById(R.id.switch_purchase_container).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.switching_refuel_complete_text), 10000));
    }

    @Test
    public void turnOffSubscription() {
        String ends = new SimpleDateFormat("MMMM d", Locale.US).format(new Date(System.currentTimeMillis() + 20 * 86400000L));
        turnOff();
        assertEquals("cancelled", api.me().getAsJsonObject("subscription").get("status").getAsString());
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("You go back to Refuel on " + ends, "You have 1GB of data ready to use.")));
        // The billing tab underneath follows the change.
        dismiss(SwitchingView.class);
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("Cancelled",
                "Your subscription is cancelled and ends on " + ends + ".", "Resume subscription")));
        assertFalse(Harness.shown(activity, R.id.billing_subscription_flip));
    }

    @Test
    public void resumeCancelledSubscription() {
        turnOff();
        dismiss(SwitchingView.class);
        activity.findViewById(R.id.billing_error_button).performClick();

        assertTrue(Harness.showing(activity, "Your subscription has been resumed."));
        assertEquals("active", api.me().getAsJsonObject("subscription").get("status").getAsString());
        assertTrue(Harness.waitFor(() -> Harness.shown(activity, R.id.billing_subscription_flip)
                && !Harness.shown(activity, R.id.billing_error_layout), 10000));
        assertEquals("Turn off subscription", Harness.text(activity, R.id.billing_subscription_flip));
    }
}
