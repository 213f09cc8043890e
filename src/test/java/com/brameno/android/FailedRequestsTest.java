package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brameno.android.presenter.PremiumSwitchingPresenter;
import com.brameno.android.ui.fragments.ChangeNetworkNameFragment;
import com.brameno.android.ui.fragments.PremiumOnboardingFragment;
import com.brameno.android.ui.fragments.PremiumSwitchingFragment;
import com.brameno.android.ui.fragments.SSIDPopupFragmentMVP;
import com.brameno.android.ui.fragments.SetPassphraseFragment;
import com.brameno.android.ui.fragments.StoreFragmentMVP;
import com.brameno.android.updaters.CurrentUserUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.Consumer;

import server.ApiServer;

/**
 * Requests that fail (the server refuses, or is gone) and screens left while their requests run:
 * the app says so or stays quiet, keeps what the server holds, and does not crash. A crash is what
 * Android would kill the app for: an exception out of the main looper, or one handed to the main
 * thread's uncaught-exception handler.
 */
@RunWith(RobolectricTestRunner.class)
public class FailedRequestsTest extends DeviceScreens {

    private ApiServer api;
    private Throwable crash;

    @Before
    public void watchForCrashes() {
        crash = null;
        // Installed before start launches the app, so an exception thrown during startup is also
        // recorded; only the latest exception is kept.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash = e);
    }

    /** A fresh account, first set up on the server, signed in, the app launched. */
    private void start(Consumer<ApiServer> setup) throws Exception {
        // The setup runs after the reset and before signIn, so the app's first load already sees
        // the seeded state, such as the plan from Harness::paying.
        api = Harness.freshApi();
        setup.accept(api);
        Harness.signIn();
        desktop = Harness.launch();
        list = DevicesTest.deviceList(desktop);
    }

    private void assertNoCrash() {
        if (crash != null) {
            // The recorded exception becomes the cause, so its stack trace shows where the app
            // failed.
            throw new AssertionError("crashed", crash);
        }
    }

    private long calls(String call) {
        // Counts log entries that begin with the prefix, which the tests give as method, path and,
        // where it matters, status: "PUT ssid_options 422" counts only refused saves, while "GET
        // orders/" counts every order check.
        return api.calls().stream().filter(c -> c.startsWith(call)).count();
    }

    private void waitForBanner(String message) {
        // waitInTime moves the app's clock along with real time, so a banner shown by a delayed
        // post can appear; the message doubles as the failure text.
        assertTrue(message, Harness.waitInTime(() -> Harness.texts(desktop).contains(message), 10000));
    }

    /** Private mode on for the device whose settings are open, through onboarding and a passphrase. */
    private void privateModeOn() {
        tap(R.id.private_mode_section);
        waitForTop(PremiumOnboardingFragment.class);
        tap(R.id.skip_button);
        waitForTop(SetPassphraseFragment.class);
        ((EditText) find(R.id.passphrase_edit)).setText("correct horse");
        tap(R.id.save);
        // The passphrase banner, the SSID popup and then the section itself are all awaited, so
        // callers continue from settings with private mode on.
        waitForBanner("Passphrase changed.");
        waitForTop(SSIDPopupFragmentMVP.class);
        assertTrue(Harness.waitFor(() -> find(R.id.private_mode_section).isShown(), 10000));
    }

    @Test
    public void customNetworkNameTheServerRefusesCanBeTriedAgain() throws Exception {
        // The seeded account may not use custom names.
        start(api -> { });
        openSettings(1);
        tap(R.id.change_network_name_button);
        waitForTop(ChangeNetworkNameFragment.class);
        assertTrue(Harness.waitFor(() -> find(R.id.custom_position).isShown(), 10000));
        // A standard name is saved first and must succeed, so the refusal below comes from the
        // custom choice alone.
        tap(R.id.standard_karma);
        waitForBanner("Your network name has been updated. You may need to reconnect to your Go.");

        tap(R.id.custom_position);
        waitForBanner("Sorry. Your SSID was not changed.");
        assertEquals(1, calls("PUT ssid_options 422"));
        tap(R.id.custom_position);
        // A second tap must send another PUT, so the refusal did not leave the option disabled.
        assertTrue(Harness.waitFor(() -> calls("PUT ssid_options 422") == 2, 10000));
        assertNoCrash();
    }

    @Test
    public void changeNetworkNameScreenWhoseOptionsFailToLoad() throws Exception {
        start(api -> { });
        openSettings(1);
        // Stopped before the screen is opened, so loading its options is the request that fails.
        api.stop();
        tap(R.id.change_network_name_button);
        waitForTop(ChangeNetworkNameFragment.class);
        waitForBanner("Trouble loading device settings");
        assertNoCrash();
    }

    @Test
    public void privateModeThatFailsToGoOffStaysOn() throws Exception {
        start(Harness::paying);
        openSettings(0);
        privateModeOn();
        api.stop();
        String error = "Error activating private mode. Please try again.";
        tap(R.id.private_mode_section);
        waitForBanner(error);
        // Tapping the bar must remove the banner, so the error awaited after the second tap is a
        // new banner and not the first one still showing.
        desktop.findViewById(R.id.note_container).performClick();
        assertTrue(Harness.waitInTime(() -> !Harness.texts(desktop).contains(error), 10000));

        // Still private: a second tap tries to turn it off again.
        tap(R.id.private_mode_section);
        waitForBanner(error);
        assertTrue(Harness.card(desktop) instanceof SSIDPopupFragmentMVP);
        assertNoCrash();
    }

    @Test
    public void privateModeGoesOffThoughTheOptionsThenFailToReload() throws Exception {
        start(Harness::paying);
        openSettings(0);
        privateModeOn();
        // Successful PUTs so far; the loop below waits until one more is logged.
        long turned = calls("PUT private_mode 200");
        tap(R.id.private_mode_section);
        // The server answers before the app (its main looper held) reads the answer; then it goes.
        long end = System.currentTimeMillis() + 10000;
        // Only real time passes here: the main looper is never idled, so the app cannot read the
        // response yet. The loop gives up after 10 s.
        while (calls("PUT private_mode 200") == turned && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        api.stop();

        waitForBanner("Your network is public. You may need to reconnect to your Go..");
        // The subtitle must return to the default string, so the failed reload of the options does
        // not undo the change.
        assertTrue(Harness.waitFor(() -> Harness.text(Harness.card(desktop).getView(), R.id.private_mode_subtitle)
                .equals(desktop.getString(R.string.settings_private_mode_subtitle)), 10000));
        assertNoCrash();
    }

    @Test
    public void bannerTappedDuringItsCountdownWhileTheAppCloses() throws Exception {
        start(api -> { });
        // Stopped before the first card opens, so its settings load fails and the error banner
        // appears.
        api.stop();
        list.getChildAt(0).findViewById(R.id.card_header).performClick();
        waitForBanner("Trouble loading device settings");
        desktop.findViewById(R.id.sentiment_notification_view).performClick();
        Harness.closeAll();
        // The countdown (three seconds) ends after the app has gone.
        Thread.sleep(3500);
        // Runs what is due on the main looper after the activities are destroyed; an exception
        // from it either escapes here or is recorded in crash.
        shadowOf(Looper.getMainLooper()).idle();
        assertNoCrash();
    }

    private void openAccountTab() {
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.desktop_account_button), 10000));
        desktop.findViewById(R.id.desktop_account_button).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.account_account_tab), 10000));
        desktop.findViewById(R.id.account_account_tab).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.texts(desktop).contains("Olivia Owner"), 10000));
    }

    @Test
    public void referralThatFailsToLoadLeavesTheShareButtonsInert() throws Exception {
        start(api -> { });
        openAccountTab();
        // Stopped after the account tab has loaded, so only the referral request fails.
        api.stop();
        desktop.findViewById(R.id.account_free_data).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.referral_facebook), 10000));
        // Lets one more second of app time pass; the result is ignored because the condition never
        // holds.
        Harness.waitInTime(() -> false, 1000);
        desktop.findViewById(R.id.referral_facebook).performClick();
        // The tap started no activity: with no referral loaded, the share button does nothing.
        assertNull(shadowOf(desktop).getNextStartedActivity());
        assertNoCrash();
    }

    @Test
    public void notificationToggleThatFailsToSaveGoesBack() throws Exception {
        start(api -> { });
        openAccountTab();
        desktop.findViewById(R.id.account_notification_tab).performClick();
        // seeded: email when out of data
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.email_note_out_data)
                && desktop.findViewById(R.id.email_note_out_data).isSelected(), 10000));
        api.stop();
        desktop.findViewById(R.id.email_note_out_data).performClick();
        // The click flips the selection at once, before any answer arrives.
        assertTrue(!desktop.findViewById(R.id.email_note_out_data).isSelected());
        // Once the failed save comes back, the toggle returns to selected.
        assertTrue(Harness.waitInTime(() -> desktop.findViewById(R.id.email_note_out_data).isSelected(), 10000));
        assertNoCrash();
    }

    /** The store chooser of the account, as the header's store button opens it. */
    private void openStore() {
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.desktop_store_button), 10000));
        desktop.findViewById(R.id.desktop_store_button).performClick();
        // Which of the two shows depends on the account; either one means the store chooser is up.
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.refuel_data) || Harness.shown(desktop, R.id.switch_tiers), 15000));
    }

    @Test
    public void premiumScreenLeftAtOnce() throws Exception {
        start(api -> { });
        assertTrue(Harness.waitFor(() -> CurrentUserUpdater.getCurrentUser() != null, 10000));
        // The premium screen (its layout, with the bundle the store gives it) opened and left
        // again at once: one idle of the app's looper takes longer than that.
        ViewGroup content = desktop.findViewById(android.R.id.content);
        View premium = LayoutInflater.from(desktop).inflate(R.layout.inflater_premium_switching, content, false);
        PremiumSwitchingPresenter.getInstance().setIntentBundle(new Bundle());
        content.addView(premium);
        content.removeView(premium);
        // One second of app time after removal, so posts scheduled while the view was attached
        // come due against a detached view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNoCrash();
    }

    @Test
    public void premiumScreenLeftWhileItsOrderIsProcessing() throws Exception {
        start(api -> api.setOrderOutcome("paid"));
        openStore();
        desktop.findViewById(R.id.orange_premium).performClick();
        // The container only gets its click listener once the screen is ready, so that listener is
        // what the test waits for.
        assertTrue(Harness.waitInTime(() -> desktop.findViewById(R.id.switch_purchase_container).hasOnClickListeners(), 15000));
        desktop.findViewById(R.id.switch_purchase_container).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.purchase_button), 15000));
        desktop.findViewById(R.id.purchase_button).performClick();
        // The first check says "processing"; the screen is left before the next.
        assertTrue(Harness.waitInTime(() -> calls("GET orders/") == 1, 15000));
        // Its answer is read (the app's clock held), else leaving would cancel it.
        Harness.waitFor(() -> false, 500);
        assertTrue(Harness.card(desktop) instanceof PremiumSwitchingFragment);
        desktop.onBackPressed();
        // The server's subscription turns active, so the order went through even though the screen
        // was left.
        assertTrue(Harness.waitInTime(() -> "active".equals(api.me().getAsJsonObject("store_subscription").get("status").getAsString()), 15000));
        Harness.waitInTime(() -> false, 1000);
        assertNoCrash();
    }

    @Test
    public void refuelStoreLeftWhileItsOrderIsProcessingAndTheNextCheckFails() throws Exception {
        start(api -> api.setOrderOutcome("paid"));
        openStore();
        desktop.findViewById(R.id.refuel_data).performClick();
        waitForTop(StoreFragmentMVP.class);
        assertTrue(Harness.waitInTime(() -> Harness.withText(Harness.card(desktop).getView(), "1 GB Refuel") != null, 15000));
        Harness.tap(Harness.card(desktop).getView(), "1 GB Refuel");
        View purchase = Harness.card(desktop).getView().findViewById(R.id.purchase_container);
        assertTrue(Harness.waitInTime(() -> purchase.hasOnClickListeners(), 15000));
        purchase.performClick();
        // As in the premium test, the answer to the first check is read with the app's clock held
        // before Back is pressed.
        assertTrue(Harness.waitFor(() -> calls("GET orders/") == 1, 15000));
        Harness.waitFor(() -> false, 500);
        desktop.onBackPressed();
        assertTrue(Harness.waitInTime(() -> !(Harness.card(desktop) instanceof StoreFragmentMVP), 10000));
        Harness.waitInTime(() -> false, 400);
        api.stop();
        // 2.5 s of app time for the next order check to come due and fail.
        Harness.waitInTime(() -> false, 2500);
        assertNoCrash();
    }

    /** With the plan's data used up, the app started again and its out-of-data banner tapped: the store. */
    private void usedUpThenStore() {
        // Usage is set equal to the cap and the current status is kept, so the plan's data is used
        // up.
        api.setSubscriptionState(api.me().getAsJsonObject("subscription").get("status").getAsString(),
                api.me().getAsJsonObject("subscription").get("data_cap").getAsLong());
        // The app is closed and launched again so it reads the used-up state on start.
        Harness.closeAll();
        desktop = Harness.launch();
        assertTrue(Harness.showing(desktop, "You\u2019ve used up your data for this period."));
        // Waits past the banner's one-second guard against double taps before tapping it.
        Harness.waitInTime(() -> false, 1100);
        desktop.findViewById(R.id.persistent_notification).performClick();
        waitForTop(StoreFragmentMVP.class);
    }

    private boolean errorResuming() {
        return Harness.texts(desktop).stream().anyMatch(t -> t.startsWith("Error Resuming"));
    }

    @Test
    public void resumingAPlanAfterADowngradeWithTheServerGone() throws Exception {
        start(Harness::paying);
        openStore();
        desktop.findViewById(R.id.switch_tiers).performClick();
        assertTrue(Harness.showing(desktop, "2 GB Monthly"));
        Harness.tap(desktop.getWindow().getDecorView(), "2 GB Monthly");
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.purchase_container), 10000));
        desktop.findViewById(R.id.purchase_container).performClick();
        assertTrue(Harness.showing(desktop, "You are moving to 2 GB Monthly"));
        usedUpThenStore();
        // After the scheduled downgrade and the used-up data, the store offers to stay on the
        // current 5 GB plan.
        assertTrue(Harness.showing(desktop, "Stay on 5 GB Monthly"));

        api.stop();
        Harness.tap(desktop.getWindow().getDecorView(), "Stay on 5 GB Monthly");
        assertTrue(Harness.waitInTime(this::errorResuming, 10000));
        assertNoCrash();
    }

    @Test
    public void resumingACancelledPlanWithTheServerGone() throws Exception {
        start(Harness::paying);
        desktop.findViewById(R.id.desktop_account_button).performClick();
        assertTrue(Harness.waitFor(() -> Harness.shown(desktop, R.id.account_billing_tab), 10000));
        desktop.findViewById(R.id.account_billing_tab).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.billing_subscription_flip), 10000));
        desktop.findViewById(R.id.billing_subscription_flip).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.switch_purchase_container), 10000));
        desktop.findViewById(R.id.switch_purchase_container).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.switching_refuel_complete_text), 10000));
        usedUpThenStore();
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.cancelled_bottom_promo_button_2), 10000));

        api.stop();
        desktop.findViewById(R.id.cancelled_bottom_promo_button_2).performClick();
        assertTrue(Harness.waitInTime(this::errorResuming, 10000));
        assertNoCrash();
    }
}
