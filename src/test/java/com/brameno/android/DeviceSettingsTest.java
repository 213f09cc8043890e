/*
 * Drives the settings card end to end. Each test sets up a paying account, launches the desktop
 * and waits for two device cards. It then opens a card's settings and taps controls, checking both
 * the screen and the device records the test server holds. Helpers read server JSON by index, read
 * text from whichever fragment is on top of the card, and wait for banner messages, each polling
 * for up to 10000 ms. The shutdown test also starts a local hotspot and moves the phone between
 * Wi-Fi and offline, stopping the hotspot in a finally block.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;
import android.widget.EditText;

import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.fragments.ChangeNetworkNameFragment;
import com.brameno.android.ui.fragments.DeviceListFragmentMVP;
import com.brameno.android.ui.fragments.PremiumOnboardingFragment;
import com.brameno.android.ui.fragments.PrivateViewFragment;
import com.brameno.android.ui.fragments.SSIDPopupFragmentMVP;
import com.brameno.android.ui.fragments.SetCustomSSIDModalFragment;
import com.brameno.android.ui.fragments.SetPassphraseFragment;
import com.brameno.android.updaters.ViewChangeNotifier;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.HotspotDevice;

/**
 * Device settings, opened from a device card's header. The tests share one server: Olivia's Go
 * (first card) is used for names and private mode, Olivia's Classic (second card) for the change
 * network name screen and shutting down.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest extends DeviceScreens {

    /** A paying account, which may use private mode and custom names. */
    private void launch() throws Exception {
        // The server is made paying before sign-in and launch, and deviceList blocks until exactly
        // two cards are shown, so each test starts with both cards laid out.
        Harness.paying(Harness.servers());
        Harness.signIn();
        desktop = Harness.launch();
        list = DevicesTest.deviceList(desktop);
    }

    /**
     * Returns the server's current record for the device at that index (0 the Go, 1 the Classic).
     * Checked exceptions become RuntimeException so the helper can run inside waitFor lambdas.
     */
    private static JsonObject serverDevice(int index) {
        try {
            return Harness.servers().devices().get(index).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks the id up in the fragment currently on top of the card, so it reads whichever settings
     * screen is showing at that moment.
     */
    private String text(int id) {
        return Harness.text(Harness.card(desktop).getView(), id);
    }

    /**
     * Searches every visible text of the desktop for the message; the message is also the
     * assertion text if it never appears within 10000 ms.
     */
    private void waitForBanner(String message) {
        assertTrue(message, Harness.waitFor(() -> Harness.texts(desktop).contains(message), 10000));
    }

    /**
     * Tests that reopen settings after closing depend on this wait for the device list fragment to
     * be back on top.
     */
    private void closeCard() {
        tap(R.id.dismiss_arrow);
        waitForTop(DeviceListFragmentMVP.class);
    }

    @Test
    public void cardHeaderOpensTheDevicesSettings() throws Exception {
        launch();
        JsonObject go = serverDevice(0);
        JsonObject options = go.getAsJsonObject("ssid_options");
        openSettings(0);

        assertEquals(go.get("ssid").getAsString(), text(R.id.header_text));
        assertEquals(options.get("free_wifi_by_karma").getAsString(), text(R.id.position_1));
        assertEquals(options.get("personalized").getAsString(), text(R.id.position_2));
        assertEquals(options.get("free_wifi").getAsString(), text(R.id.position_3));
        assertEquals(options.get("karma_wifi").getAsString(), text(R.id.position_4));
        // Maps the server's ssid_option to a radio position. For example, "free_wifi" gives index
        // 2, which selects R.id.position_3. An option outside these four gives -1, and the array
        // lookup then throws.
        int chosen = Arrays.asList("free_wifi_by_karma", "personalized", "free_wifi", "karma_wifi")
                .indexOf(go.get("ssid_option").getAsString());
        assertTrue(((Checkable) find(new int[] {R.id.position_1, R.id.position_2, R.id.position_3, R.id.position_4}[chosen])).isChecked());
        assertTrue(find(R.id.private_mode_section).isShown());
        assertFalse(find(R.id.upgrade_text).isShown());
        // Having click listeners is how restart and turn-off count as offered; other tests check
        // that both are removed once the action is unavailable.
        assertTrue(find(R.id.settings_restart).hasOnClickListeners());
        assertTrue(find(R.id.settings_turn_off).hasOnClickListeners());

        closeCard();
        // It opens again once closed.
        openSettings(0);
    }

    @Test
    public void presetNetworkNameIsSavedAndShown() throws Exception {
        launch();
        openSettings(0);
        // Position 3 is the free_wifi option; the server's ssid_option and ssid, the settings
        // header and the first list card must all follow.
        tap(R.id.position_3);

        waitForBanner("Done. If your Karma is on, restart it to see the change.");
        assertEquals("free_wifi", serverDevice(0).get("ssid_option").getAsString());
        assertEquals("Free Wi-Fi", serverDevice(0).get("ssid").getAsString());
        assertTrue(((Checkable) find(R.id.position_3)).isChecked());
        assertEquals("Free Wi-Fi", text(R.id.header_text));
        // The list card is polled, not read once, and must end up showing the new name as well.
        assertTrue(Harness.waitFor(() -> Harness.text(list.getChildAt(0), R.id.ssid_text).equals("Free Wi-Fi"), 10000));
    }

    @Test
    public void changeNetworkNameScreenSwitchesBetweenStandardAndCustomNames() throws Exception {
        launch();
        openSettings(1);
        tap(R.id.change_network_name_button);
        waitForTop(ChangeNetworkNameFragment.class);
        // The custom name is read from the server before any change; the custom position must show
        // it, and choosing it later must restore it as the ssid.
        String custom = serverDevice(1).getAsJsonObject("ssid_options").get("custom").getAsString();
        assertTrue(Harness.waitFor(() -> find(R.id.custom_position).isShown(), 10000));
        assertEquals(custom, text(R.id.custom_position));

        tap(R.id.standard_karma);
        waitForBanner("Your network name has been updated. You may need to reconnect to your Go.");
        assertEquals("Karma Wi-Fi", serverDevice(1).get("ssid").getAsString());
        assertTrue(Harness.waitFor(() -> Harness.text(list.getChildAt(1), R.id.ssid_text).equals("Karma Wi-Fi"), 10000));

        tap(R.id.custom_position);
        // Tapping the custom position switches ssid_option to "custom" and, as checked next, sets
        // ssid back to the stored custom name.
        assertTrue(Harness.waitFor(() -> "custom".equals(serverDevice(1).get("ssid_option").getAsString()), 10000));
        assertEquals(custom, serverDevice(1).get("ssid").getAsString());
        assertTrue(Harness.waitFor(() -> Harness.text(list.getChildAt(1), R.id.ssid_text).equals(custom), 10000));
    }

    @Test
    public void customNetworkNameIsSaved() throws Exception {
        launch();
        openSettings(1);
        tap(R.id.change_network_name_button);
        waitForTop(ChangeNetworkNameFragment.class);
        assertTrue(Harness.waitFor(() -> find(R.id.update_custom_button).isShown(), 10000));
        tap(R.id.update_custom_button);
        waitForTop(SetCustomSSIDModalFragment.class);

        ((EditText) find(R.id.custom_ssid_edit)).setText("Olivia's Den");
        // Saving writes the name into both ssid and ssid_options.custom on the server, then
        // returns to the change network name screen, which must show it.
        tap(R.id.save);
        waitForBanner("Custom SSID changed.");
        assertEquals("Olivia's Den", serverDevice(1).get("ssid").getAsString());
        assertEquals("Olivia's Den", serverDevice(1).getAsJsonObject("ssid_options").get("custom").getAsString());
        waitForTop(ChangeNetworkNameFragment.class);
        assertEquals("Olivia's Den", text(R.id.custom_position));
    }

    @Test
    public void privateModeGoesOnAfterOnboardingWithAPassphraseAndOffAgain() throws Exception {
        launch();
        openSettings(0);
        tap(R.id.private_mode_section);
        // The first time, the onboarding pager comes first.
        waitForTop(PremiumOnboardingFragment.class);
        tap(R.id.skip_button);
        waitForTop(SetPassphraseFragment.class);

        ((EditText) find(R.id.passphrase_edit)).setText("short");
        // "short" has 5 characters, fewer than the 8 the banner asks for, so the save is refused
        // and private_mode stays false on the server.
        tap(R.id.save);
        waitForBanner("Your password must be between 8 and 63 characters and cannot contain emojis. Please try again");
        assertFalse(serverDevice(0).get("private_mode").getAsBoolean());

        ((EditText) find(R.id.passphrase_edit)).setText("correct horse");
        // "correct horse" has 13 characters, within 8 to 63, so private mode goes on with it
        // stored as the passphrase.
        tap(R.id.save);
        waitForBanner("Passphrase changed.");
        assertTrue(serverDevice(0).get("private_mode").getAsBoolean());
        assertEquals("correct horse", serverDevice(0).get("passphrase").getAsString());
        waitForTop(SSIDPopupFragmentMVP.class);
        assertEquals(desktop.getString(R.string.settings_private_mode_on_subtitle), text(R.id.private_mode_subtitle));

        // With private mode already on, a second tap on the section turns it off directly, with no
        // onboarding or passphrase step.
        tap(R.id.private_mode_section);
        waitForBanner("Your network is public. You may need to reconnect to your Go..");
        assertFalse(serverDevice(0).get("private_mode").getAsBoolean());
        assertTrue(Harness.waitFor(() -> text(R.id.private_mode_subtitle).equals(desktop.getString(R.string.settings_private_mode_subtitle)), 10000));
    }

    @Test
    public void restartGoesToTheActiveDevice() throws Exception {
        launch();
        openSettings(0);
        tap(R.id.settings_restart);
        waitForBanner("Your Karma will go to restart now.");
        // deviceActions records each action as its verb, a space and the device id.
        assertTrue(Harness.servers().deviceActions().contains("reboot " + DevicesTest.GO));
        // Once a restart is sent, both restart and turn-off lose their click listeners.
        assertFalse(find(R.id.settings_restart).hasOnClickListeners());
        assertFalse(find(R.id.settings_turn_off).hasOnClickListeners());
    }

    @Test
    public void shutDownIsOfferedOnlyForTheActiveDevice() throws Exception {
        // The phone is put on Wi-Fi before launch, as in the hotspot tests of DevicesTest.
        Harness.wifi();
        launch();
        // The hotspot uses the Classic id, so its card moves to index 0, while serverDevice(1)
        // still reads the Classic's server record.
        HotspotDevice hotspot = HotspotDevice.start(DevicesTest.CLASSIC, "Olivia's Classic");
        try {
            String name = serverDevice(1).get("ssid").getAsString();
            // The hotspot's status (LTE, where the server says CDMA) puts it first.
            assertTrue(Harness.waitFor(() -> Harness.text(list.getChildAt(0), R.id.ssid_text).equals(name)
                    && Harness.text(list.getChildAt(0), R.id.network_text).equals("LTE"), 10000));
            openSettings(0);
            tap(R.id.settings_turn_off);
            waitForBanner("Your Karma will go to shutdown now.");
            assertTrue(Harness.servers().deviceActions().contains("shutdown " + DevicesTest.CLASSIC));
            // Besides recording the action, shutdown marks the device offline in the server's
            // status.
            assertFalse(serverDevice(1).getAsJsonObject("status").get("online").getAsBoolean());
            closeCard();
        } finally {
            // Stopped in finally so that a failed assertion can't leave the hotspot running into
            // later tests.
            hotspot.goAway();
        }

        // The hotspot is gone and the phone off its Wi-Fi: the device is inactive, with no shut-down.
        Harness.offline();
        // With no hotspot and no Wi-Fi, the first card must show the switched-off text, and its
        // settings then offer neither action.
        assertTrue(Harness.waitFor(() -> Harness.text(list.getChildAt(0), R.id.no_grey_text).equals("This Karma is switched off."), 10000));
        openSettings(0);
        assertFalse(find(R.id.settings_turn_off).hasOnClickListeners());
        assertFalse(find(R.id.settings_restart).hasOnClickListeners());
    }

    @Test
    public void privateViewOpensWhenPostedAndCloses() throws Exception {
        launch();
        // A ViewEvent with no second argument, posted through the notifier singleton, is enough to
        // put PrivateViewFragment on top of the card.
        ViewChangeNotifier.getInstance().post(new ViewEvent(12, null));
        waitForTop(PrivateViewFragment.class);
        closeCard();
    }
}
