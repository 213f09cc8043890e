/*
 * Tests the billing tab end to end against a seeded account on the test API server. open prepares
 * the server, signs in and opens the tab, and then each test edits the address, the card or the
 * subscription through the app's forms and layers. Checks cover both the texts on screen and the
 * server's stored record read back through ApiServer, so a form that only looks saved fails.
 * Failure paths such as a blank name, a declined card or a refused unsubscribe check that the form
 * stays open, the old data stays and the controls still respond.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.brameno.android.ui.view.EditPaymentView;
import com.brameno.android.ui.view.SwitchingView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import server.ApiServer;

/** Account's billing tab: summary, billing address, card, turning the subscription off and resuming it. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends BillingBase {

    /** The billing tab of a fresh account, first set up on the server. */
    private void open(Consumer<ApiServer> setup) throws Exception {
        // launch runs setup before signing in, so the tab opens as the first load of the changed
        // account.
        launch(setup);
        openBillingTab();
    }

    @Test
    public void summaryShowsPlanRenewalPremiumPaymentAndAddress() throws Exception {
        open(Harness::paying);
        // Three-letter month form, unlike the full month name used for the end date in
        // turnOffSubscription. 30 * 86400000L is 30 days in ms, kept in long so it does not
        // overflow int.
        String renewal = new SimpleDateFormat("MMM d", Locale.US).format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        // 5 GB plan with 1.5 GB used; $50 less the $10 referral credit; no premium; the seeded Visa.
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("5 GB Monthly", "Plan data", "3.5GB remaining",
                "$40.00 on " + renewal, "Turn off subscription", "Inactive", "Try premium features", "4242",
                "Olivia Owner", "1 Main Street", "2B", "Springfield, IL 12345")));
    }

    @Test
    public void editBillingAddress() throws Exception {
        open(api -> { });
        activity.findViewById(R.id.billing_info_edit).performClick();
        assertTrue(Harness.waitFor(() -> Harness.shown(activity, R.id.full_name), 10000));
        // The form starts from the stored address, spinners included.
        assertEquals("1 Main Street", ((EditText) activity.findViewById(R.id.address1)).getText().toString());
        Spinner state = activity.findViewById(R.id.state);
        Spinner country = activity.findViewById(R.id.country);
        // Checking the selected item shows that the stored region and country were mapped back to
        // positions in the spinners.
        assertEquals("IL", state.getSelectedItem().toString());
        assertEquals("United States", country.getSelectedItem().toString());

        // A blank full name is refused and the form stays open.
        ((EditText) activity.findViewById(R.id.full_name)).setText(" ");
        activity.findViewById(R.id.save_layout).performClick();
        assertTrue(Harness.showing(activity, "There was an issue updating your billing info. Please try again."));
        assertTrue(Harness.shown(activity, R.id.full_name));
        // The server's record still has the old name after the refused save.
        assertEquals("Olivia Owner", api.billingAddress().get("full_name").getAsString());

        ((EditText) activity.findViewById(R.id.full_name)).setText("Olivia Owner");
        ((EditText) activity.findViewById(R.id.address1)).setText("9 Harbour Road");
        ((EditText) activity.findViewById(R.id.city)).setText("Buffalo");
        ((EditText) activity.findViewById(R.id.zip)).setText("14201");
        // Positions are looked up in the same resource arrays the spinners show, so the selection
        // goes by label rather than by a fixed index.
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
        // The spinner labels are saved as codes: NY stays NY, and Canada is stored as CA.
        assertEquals("NY", address.get("region_code").getAsString());
        assertEquals("CA", address.get("country_code").getAsString());
    }

    @Test
    public void addressFieldsTakeATapAfterAFailedSave() throws Exception {
        open(api -> { });
        activity.findViewById(R.id.billing_info_edit).performClick();
        assertTrue(Harness.waitFor(() -> Harness.shown(activity, R.id.full_name), 10000));
        EditText name = activity.findViewById(R.id.full_name);
        EditText zip = activity.findViewById(R.id.zip);
        name.setText(" ");
        activity.findViewById(R.id.save_layout).performClick();
        assertTrue(Harness.showing(activity, "There was an issue updating your billing info. Please try again."));
        // tapFocuses reports whether a tap gives the field focus; after the failed save, both the
        // name and a later field must still take it.
        assertTrue(Harness.tapFocuses(name));
        assertTrue(Harness.tapFocuses(zip));
    }

    @Test
    public void switchingCardDragsAgainAfterAFailedTurnOff() throws Exception {
        open(Harness::paying);
        activity.findViewById(R.id.billing_subscription_flip).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.switch_purchase_container), 10000));
        // Cancelled meanwhile elsewhere, so the server refuses to turn it off.
        api.setSubscriptionState("cancelled", 0);
        activity.findViewById(R.id.switch_purchase_container).performClick();
        // The failure message must appear, and the container must get its click listener back so
        // the card can be used again.
        assertTrue(Harness.showing(activity, "Failed to unsubscribe"));
        assertTrue(Harness.waitInTime(() -> activity.findViewById(R.id.switch_purchase_container).hasOnClickListeners(), 10000));
        SwitchingView card = layer(SwitchingView.class);
        // A drag across the card must move it down, to a positive translationY, so the card's drag
        // handling works again after the failure.
        Harness.touch(card, 10, 40, 90, 90);
        assertTrue(card.getTranslationY() > 0);
    }

    private String cardOnFile() {
        // Exactly one payment option must exist, so a new card replaces the old one instead of
        // being added. The partial number is the card's last four digits: 4242 for the seeded
        // Visa, 4444 for the 5555 number.
        assertEquals(1, api.me().getAsJsonArray("payment_options").size());
        return api.me().getAsJsonArray("payment_options").get(0).getAsJsonObject().get("partial_number").getAsString();
    }

    @Test
    public void addCreditCard() throws Exception {
        open(api -> { });
        activity.findViewById(R.id.billing_payment_info_edit).performClick();
        assertTrue(Harness.waitFor(() -> Harness.shown(activity, R.id.field_holder), 10000));
        String nextYear = Harness.nextYear();

        // Fields that make no valid card are not sent: a number failing the Luhn check, a past expiry.
        Harness.submitCard(activity, "4242424242424241", "12", nextYear, "123");
        Harness.submitCard(activity, "4242424242424242", "01", "20", "123");
        // Neither bad card may start a save: after 500 ms the save button is still there, no
        // progress is shown, and the server still has the seeded 4242.
        Harness.waitInTime(() -> false, 500);
        assertTrue(Harness.shown(activity, R.id.save) && !Harness.shown(activity, R.id.progress));
        assertEquals("4242", cardOnFile());

        // A card the server refuses leaves the old one and the form open for another try.
        api.declineCards(true);
        // The form accepts spaced numbers, and with declines on, the server refuses this otherwise
        // valid card.
        Harness.submitCard(activity, "4000 0566 5566 5556", "12", nextYear, "123");
        assertTrue(Harness.showing(activity, "There was an issue updating your payment info. Please try again."));
        assertTrue(Harness.shown(activity, R.id.save) && layer(EditPaymentView.class) != null);
        assertEquals("4242", cardOnFile());

        api.declineCards(false);
        Harness.submitCard(activity, "5555 5555 5555 4444", "12", nextYear, "123");
        assertTrue(Harness.showing(activity, "Your payment info has been updated."));
        assertTrue(Harness.waitInTime(() -> layer(EditPaymentView.class) == null, 10000));
        // The new card replaces the old one; the tab, opened again, shows what was entered.
        assertEquals("4444", cardOnFile());
        // The server stores the card type, and the 5555 number is recorded as MasterCard.
        assertEquals("MasterCard", api.me().getAsJsonArray("payment_options").get(0).getAsJsonObject().get("card_type").getAsString());
        reopenBillingTab();
        assertTrue(Harness.texts(activity).contains("4444"));
    }

    @Test
    public void paypalPayerSwitchesToACard() throws Exception {
        // The account starts out paying by Paypal, so editing payment first asks whether to switch
        // to a card.
        open(api -> api.setPaymentOption("paypal"));
        assertTrue(Harness.texts(activity).contains("Paypal"));
        activity.findViewById(R.id.billing_payment_info_edit).performClick();
        assertTrue(Harness.showing(activity, "Do you want to switch to credit card payments from Paypal?"));
        Harness.tap(activity.getWindow().getDecorView(), "Enter CC");
        assertTrue(Harness.waitFor(() -> Harness.shown(activity, R.id.field_holder), 10000));
        Harness.submitCard(activity, "4242 4242 4242 4242", "12", Harness.nextYear(), "123");

        assertTrue(Harness.showing(activity, "Your payment info has been updated."));
        assertEquals("4242", cardOnFile());
        assertTrue(Harness.waitInTime(() -> layer(EditPaymentView.class) == null, 10000));
        reopenBillingTab();
        assertTrue(Harness.texts(activity).contains("4242"));
        assertFalse(Harness.texts(activity).contains("Paypal"));
    }

    /** Turn off subscription, then the switch to Refuel, up to its completion. */
    private void turnOff() {
        activity.findViewById(R.id.billing_subscription_flip).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.switch_purchase_container), 10000));
        activity.findViewById(R.id.switch_purchase_container).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.switching_refuel_complete_text), 10000));
    }

    @Test
    public void turnOffSubscription() throws Exception {
        open(Harness::paying);
        // Full month name, unlike the short form in the summary test; 30 days ahead is the date
        // the subscription ends.
        String ends = new SimpleDateFormat("MMMM d", Locale.US).format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        turnOff();
        assertEquals("cancelled", api.me().getAsJsonObject("subscription").get("status").getAsString());
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("You go back to Refuel on " + ends, "You have 0GB of data ready to use.")));
        // The billing tab underneath follows the change.
        dismiss(SwitchingView.class);
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("Cancelled",
                "Your subscription is cancelled and ends on " + ends + ".", "Resume subscription")));
        // While the subscription is cancelled, the turn-off control is hidden and the resume
        // button takes its place.
        assertFalse(Harness.shown(activity, R.id.billing_subscription_flip));
    }

    @Test
    public void resumeCancelledSubscription() throws Exception {
        open(Harness::paying);
        turnOff();
        dismiss(SwitchingView.class);
        // billing_error_button is the resume control that the cancelled state shows in place of
        // the flip.
        activity.findViewById(R.id.billing_error_button).performClick();

        assertTrue(Harness.showing(activity, "Your subscription has been resumed."));
        assertEquals("active", api.me().getAsJsonObject("subscription").get("status").getAsString());
        // The tab must return to the active layout, with the flip shown again and the cancelled
        // error layout hidden.
        assertTrue(Harness.waitFor(() -> Harness.shown(activity, R.id.billing_subscription_flip)
                && !Harness.shown(activity, R.id.billing_error_layout), 10000));
        assertEquals("Turn off subscription", Harness.text(activity, R.id.billing_subscription_flip));
    }
}
