/*
 * Exercises the two adapters directly. A ConnectionsAdapter is bound to a bare RecyclerView inside
 * a plain Activity. A DeviceListAdapter is driven through activateDevice, updateDevices and
 * updateActiveDevice, in that order, and its values are then inspected. The harness closes the app
 * after each test.
 */
package com.brameno.android;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brameno.android.api.models.Device;
import com.brameno.android.api.models.Guest;
import com.brameno.android.api.models.Status;
import com.brameno.android.ui.adapters.ConnectionsAdapter;
import com.brameno.android.ui.adapters.DeviceListAdapter;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The device cards' adapters: a card's connections and the list of cards. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCardsTest {

    @After
    public void closeApp() {
        // Runs after every test so that activities and connections from one test don't carry over
        // into the next.
        Harness.closeAll();
    }

    @Test
    public void ownEntryWithoutSessionsIsShownByName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Guest me = new Gson().fromJson("{\"id\": \"1\", \"name\": \"Olivia Owner\"}", Guest.class);
        Guest gina = new Gson().fromJson("{\"id\": \"g1\", \"name\": \"Gina Guest\"}", Guest.class);
        RecyclerView connections = new RecyclerView(activity);
        connections.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The third argument is the entry that is also first in the list; it has no sessions, yet
        // its name must still be rendered alongside the guest's.
        connections.setAdapter(new ConnectionsAdapter(activity, new ArrayList<>(Arrays.asList(me, gina)), me));
        activity.setContentView(connections);
        // Idling the main looper lets the RecyclerView lay out and bind its rows before their
        // texts are collected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("Olivia Owner", "Gina Guest")));
    }

    @Test
    public void activeGuestDeviceStaysOnItsCardWhenTheListIsPolled() throws Exception {
        Harness.signIn();
        DeviceListAdapter adapter = new DeviceListAdapter(Harness.launch());
        // The active device has a null first argument and an online status, while the polled copy
        // has id "classic" and is offline; both carry the same CLASSIC value.
        adapter.activateDevice(new Device(null, DevicesTest.CLASSIC, "Olivia's Classic", new Status(true)));
        adapter.updateDevices(Collections.singletonList(new Device("classic", DevicesTest.CLASSIC, "Olivia's Classic", new Status(false))));

        Status live = new Status(true);
        adapter.updateActiveDevice(live);
        // assertSame checks identity: after the poll, the first entry must hold the exact Status
        // object just pushed, and still be marked as the current device.
        assertSame(live, adapter.getValues().get(0).getStatus());
        assertTrue(adapter.getValues().get(0).isCurrentDevice());
    }
}
