package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brameno.android.ui.view.BillingPageView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import server.ApiServer;

/** Account's billing tab: summary, billing address, card, and turning the subscription off. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private ApiServer api;
    private Activity activity;

    @Before
    public void openBillingTab() throws Exception {
        api = Harness.freshApi();
        Harness.signIn();
        activity = Harness.launch();
        assertTrue(Harness.waitFor(() -> shown(R.id.desktop_account_button), 10000));
        activity.findViewById(R.id.desktop_account_button).performClick();
        assertTrue(Harness.waitFor(() -> shown(R.id.account_billing_tab), 10000));
        activity.findViewById(R.id.account_billing_tab).performClick();
        assertTrue(Harness.waitFor(() -> Harness.texts(activity).contains("Springfield, IL 12345"), 10000));
    }

    @After
    public void leave() {
        Harness.close(activity);
    }

    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean showing(String text) {
        return Harness.waitFor(() -> Harness.texts(activity).contains(text), 10000);
    }

    @Test
    public void summaryShowsPlanRenewalPremiumPaymentAndAddress() {
        String renewal = new SimpleDateFormat("MMM d", Locale.US).format(new Date(System.currentTimeMillis() + 20 * 86400000L));
        // 5 GB plan with 1.5 GB used; $50 less the $10 referral credit; no premium; seeded Visa.
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("5 GB Monthly", "3.5GB remaining",
                "$40.00 on " + renewal, "Turn off subscription", "Inactive", "Try premium features", "4242",
                "Olivia Owner", "1 Main Street", "2B", "Springfield, IL 12345")));
    }

    @Test
    public void editBillingAddress() {
        activity.findViewById(R.id.billing_info_edit).performClick();
        assertTrue(Harness.waitFor(() -> shown(R.id.full_name), 10000));
        // The form starts from the stored address, spinners included.
        assertEquals("1 Main Street", ((EditText) activity.findViewById(R.id.address1)).getText().toString());
        Spinner state = activity.findViewById(R.id.state);
        Spinner country = activity.findViewById(R.id.country);
        assertEquals("IL", state.getSelectedItem().toString());
        assertEquals("United States", country.getSelectedItem().toString());

        ((EditText) activity.findViewById(R.id.address1)).setText("9 Harbour Road");
        ((EditText) activity.findViewById(R.id.city)).setText("Halifax");
        ((EditText) activity.findViewById(R.id.zip)).setText("B3H 1A1");
        country.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.country_array)).indexOf("Canada"));
        state.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.states_array)).indexOf("NY"));
        activity.findViewById(R.id.save_layout).performClick();

        assertTrue(showing("Your billing info has been updated."));
        assertTrue(Harness.waitFor(() -> !shown(R.id.full_name), 10000));
        JsonObject address = api.billingAddress();
        assertEquals("9 Harbour Road", address.get("address").getAsString());
        assertEquals("Halifax", address.get("city").getAsString());
        assertEquals("B3H 1A1", address.get("postal_code").getAsString());
        assertEquals("NY", address.get("region_code").getAsString());
        assertEquals("CA", address.get("country_code").getAsString());
        assertEquals("Olivia Owner", address.get("full_name").getAsString());
    }

    private void enterCard(String number, String month, String year, String cvv) {
        ViewGroup fields = activity.findViewById(R.id.field_holder);
        String[] values = {number, month, year, cvv};
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        activity.findViewById(R.id.save_layout).performClick();
    }

    @Test
    public void addCreditCard() {
        activity.findViewById(R.id.billing_payment_info_edit).performClick();
        assertTrue(Harness.waitFor(() -> shown(R.id.field_holder), 10000));
        String nextYear = String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);

        // Fields that do not make a valid card are not sent: a number failing the Luhn check, a past expiry.
        enterCard("4242424242424241", "12", nextYear, "123");
        enterCard("4242424242424242", "01", "20", "123");
        Harness.waitFor(() -> false, 500);
        assertTrue(shown(R.id.save) && !shown(R.id.progress));
        assertEquals(1, api.me().getAsJsonArray("payment_options").size());
        assertEquals("4242", api.me().getAsJsonArray("payment_options").get(0).getAsJsonObject().get("partial_number").getAsString());

        enterCard("4000 0566 5566 5556", "12", nextYear, "123");
        assertTrue(showing("Your payment info has been updated."));
        assertTrue(Harness.waitFor(() -> !shown(R.id.field_holder), 10000));
        // The card replaces the old one at the server, and the app's user is fetched again with it.
        JsonObject card = api.me().getAsJsonArray("payment_options").get(0).getAsJsonObject();
        assertEquals(1, api.me().getAsJsonArray("payment_options").size());
        assertFalse("4242".equals(card.get("partial_number").getAsString()));
        assertTrue(Harness.waitFor(() -> com.brameno.android.updaters.CurrentUserUpdater.getCurrentUser()
                .getPaymentOptions().get(0).getPartialNumber().equals(card.get("partial_number").getAsString()), 10000));
    }

    @Test
    public void turnOffSubscription() {
        activity.findViewById(R.id.billing_subscription_flip).performClick();
        assertTrue(Harness.waitFor(() -> shown(R.id.switch_purchase_container), 10000));
        activity.findViewById(R.id.switch_purchase_container).performClick();

        assertTrue(Harness.waitFor(() -> shown(R.id.switching_refuel_complete_text), 10000));
        assertEquals("cancelled", api.me().getAsJsonObject("subscription").get("status").getAsString());
        System.out.println("TEXTS " + Harness.texts(activity));
        // The billing tab underneath follows the change: it offers to resume.
        assertEquals("Resume subscription", text(R.id.billing_error_button));
    }
}
