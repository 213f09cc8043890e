/*
 * Checks the device cards built from the test server and from a local hotspot: names, network
 * type, lit signal circles, charger icon and connected guests. The hotspot tests sign in, switch
 * the phone to Wi-Fi and launch. They then start a HotspotDevice under the Classic id and steer
 * its sessions and status. The screen or HotspotStatusService is polled for up to 10000 ms, and
 * Harness.offline takes the phone off Wi-Fi. Two further tests cover the MQTT client disconnecting
 * when the hotspot service is destroyed, and the header's data-left figure.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameno.android.api.models.Subscription;
import com.brameno.android.hotspot.HotspotStatusService;
import com.brameno.android.mqtt.MqttClientInterface;
import com.brameno.android.updaters.SubscriptionNotifier;

import org.junit.After;
import org.junit.Test;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

import server.HotspotDevice;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Both ids are shared with the other device tests, which pass them to HotspotDevice and
     * compare them with the actions the server records.
     */
    static final String GO = "4f6c2a9e1b7d4c3a9e2f8a1d5b6c7e01";
    static final String CLASSIC = "9b3e7d125a4f4e8bb1c62d7f0a9e3c02";

    @After
    public void closeApp() {
        Harness.closeAll();
    }

    /** How many of the card's three signal circles are lit. */
    static List<Integer> circles(View card) {
        // Each circle's lit state is read as its drawable's level, so [1, 1, 0] means the first
        // two circles are lit and the third is not.
        return Arrays.asList(((ImageView) card.findViewById(R.id.circle1)).getDrawable().getLevel(),
                ((ImageView) card.findViewById(R.id.circle2)).getDrawable().getLevel(),
                ((ImageView) card.findViewById(R.id.circle3)).getDrawable().getLevel());
    }

    /**
     * Blocks until exactly two cards are laid out, which these tests expect from the server, and
     * fails the calling test otherwise.
     */
    static RecyclerView deviceList(Activity desktop) {
        RecyclerView list = desktop.findViewById(R.id.device_list);
        assertTrue(Harness.waitFor(() -> list.getChildCount() == 2, 10000));
        return list;
    }

    @Test
    public void deviceCardsShowEachDevicesNameAndStatus() throws Exception {
        Harness.signIn();
        RecyclerView list = deviceList(Harness.launch());

        View go = list.getChildAt(0);
        assertEquals("Olivia's Go", Harness.text(go, R.id.ssid_text));
        assertEquals("LTE", Harness.text(go, R.id.network_text));
        assertEquals(Arrays.asList(1, 1, 1), circles(go));
        assertEquals(View.GONE, go.findViewById(R.id.charger).getVisibility());
        assertEquals("No one is connected right now.", Harness.text(go, R.id.no_grey_text));

        // CDMA shows as 3G; a classic lists its guests from the server.
        View classic = list.getChildAt(1);
        assertEquals("Olivia's Classic", Harness.text(classic, R.id.ssid_text));
        assertEquals("3G", Harness.text(classic, R.id.network_text));
        assertEquals(Arrays.asList(1, 1, 0), circles(classic));
        // The charger shows only on the Classic card, and it must carry a drawable, not merely be
        // visible.
        assertEquals(View.VISIBLE, classic.findViewById(R.id.charger).getVisibility());
        assertTrue(((ImageView) classic.findViewById(R.id.charger)).getDrawable() != null);
        // Guests may appear on any card, so this searches every text in the activity rather than
        // the Classic card alone.
        assertTrue(Harness.texts((Activity) list.getContext()).contains("Ida Iverson"));
    }

    @Test
    public void hotspotOnWifiComesFirstWithLiveStatusAndGuestsUntilItGoesAway() throws Exception {
        Harness.signIn();
        Harness.wifi();
        Activity desktop = Harness.launch();
        RecyclerView list = deviceList(desktop);
        assertEquals("Olivia's Go", Harness.text(list.getChildAt(0), R.id.ssid_text));

        HotspotDevice hotspot = HotspotDevice.start(CLASSIC, "Olivia's Classic");
        // These status values make the hotspot's card show three lit circles and no charger, as
        // asserted below.
        hotspot.update(40, 90, false);
        hotspot.setNetwork("LTE");
        hotspot.setSessions("5e55a0010000000000000000000000a1");
        // Once the live session arrives, the hotspot's card must move ahead of the Go card and its
        // guest must appear; both are polled together.
        assertTrue(Harness.waitFor(() -> Harness.text(list.getChildAt(0), R.id.ssid_text).equals("Olivia's Classic")
                && Harness.texts(desktop).contains("Gina Guest"), 10000));
        View classic = list.getChildAt(0);
        assertEquals("LTE", Harness.text(classic, R.id.network_text));
        assertEquals(Arrays.asList(1, 1, 1), circles(classic));
        assertEquals(View.GONE, classic.findViewById(R.id.charger).getVisibility());

        // The hotspot goes away and the phone leaves its Wi-Fi.
        hotspot.goAway();
        // Only after the hotspot stops and the phone leaves Wi-Fi must the card read as switched
        // off, keeping its name but dropping the guest.
        Harness.offline();
        assertTrue(Harness.waitFor(() -> Harness.text(list.getChildAt(0), R.id.no_grey_text).equals("This Karma is switched off."), 10000));
        assertEquals("Olivia's Classic", Harness.text(list.getChildAt(0), R.id.ssid_text));
        assertFalse(Harness.texts(desktop).contains("Gina Guest"));
    }

    @Test
    public void hotspotBackWithTheSameGuestShowsThemAgain() throws Exception {
        Harness.signIn();
        Harness.wifi();
        Activity desktop = Harness.launch();
        deviceList(desktop);
        HotspotDevice hotspot = HotspotDevice.start(CLASSIC, "Olivia's Classic");
        try {
            hotspot.setSessions("5e55a0010000000000000000000000a1");
            assertTrue(Harness.waitFor(() -> Harness.texts(desktop).contains("Gina Guest"), 10000));
            hotspot.goAway();
            Harness.offline();
            assertTrue(Harness.waitFor(() -> !Harness.texts(desktop).contains("Gina Guest"), 10000));

            // The phone joins the hotspot again, the same guest still on it.
            Harness.wifi();
            // The connectivity broadcast is sent by hand, so receivers registered for
            // CONNECTIVITY_ACTION see the return to Wi-Fi before the new hotspot starts.
            Harness.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            hotspot = HotspotDevice.start(CLASSIC, "Olivia's Classic");
            hotspot.setSessions("5e55a0010000000000000000000000a1");
            assertTrue(Harness.waitFor(() -> Harness.texts(desktop).contains("Gina Guest"), 10000));
        } finally {
            // hotspot may refer to the second instance here, so finally stops whichever one is
            // current.
            hotspot.goAway();
        }
    }

    @Test
    public void hotspotWhoseGuestsAllLeftCountsNoClients() throws Exception {
        Harness.signIn();
        Harness.wifi();
        deviceList(Harness.launch());
        HotspotDevice hotspot = HotspotDevice.start(CLASSIC, "Olivia's Classic");
        try {
            hotspot.setSessions("5e55a0010000000000000000000000a1");
            assertTrue(Harness.waitFor(() -> HotspotStatusService.getCurrentHotspotStatus().getNumberOfClients() == 1, 10000));
            // Calling setSessions with no ids empties the hotspot's session list, which must take
            // the client count from 1 to 0.
            hotspot.setSessions();
            assertTrue(Harness.waitFor(() -> HotspotStatusService.getCurrentHotspotStatus().getNumberOfClients() == 0, 10000));
        } finally {
            hotspot.goAway();
        }
    }

    @Test
    public void destroyedHotspotServiceDisconnectsFromTheHotspot() throws Exception {
        Harness.signIn();
        // The MQTT service is bound before the hotspot service is created, and the client must
        // reach a connected state before destroy() is tested.
        Harness.bindMqttService();
        ServiceController<HotspotStatusService> service = Robolectric.buildService(HotspotStatusService.class).create();
        MqttAndroidClient client = MqttClientInterface.getInstance().getClientHandle();
        assertTrue(Harness.waitFor(client::isConnected, 10000));
        // The same client object is polled afterwards, so the connection has to end on that
        // instance.
        service.destroy();
        assertTrue(Harness.waitFor(() -> !client.isConnected(), 10000));
    }

    @Test
    public void headerShowsDataLeftAndFollowsSubscriptionChanges() throws Exception {
        Harness.paying(Harness.servers());
        Harness.signIn();
        Activity desktop = Harness.launch();
        TextView usage = desktop.findViewById(R.id.usage_number);
        // 5 GB plan with 1.5 GB used this cycle.
        assertTrue(Harness.waitFor(() -> usage.getText().toString().equals("3.5GB"), 10000));

        // data_cap 10737418240 is 10 × 1024³ and billing_cycle_usage 1073741824 is 1 × 1024³,
        // which leaves 9GB.
        Subscription tenGigabytes = KarmaApplication.getApiClient().getGson().fromJson(
                "{\"plan\": {\"code\": \"monthly_10gb\"}, \"data_cap\": 10737418240, \"billing_cycle_usage\": 1073741824}",
                Subscription.class);
        SubscriptionNotifier.getInstance().post(tenGigabytes);
        // There is no polling here: the header must show the new figure as soon as post returns.
        assertEquals("9GB", usage.getText().toString());
    }
}
