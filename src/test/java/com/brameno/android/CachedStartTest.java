/*
 * Starts the desktop with the test servers stopped, so everything it shows has to come from rows
 * written straight into the local Realm store named "user". A stored user goes in first. The test
 * then checks the header figure, the empty-list placeholder with its picture, and the intents
 * fired by the buy and help buttons. A stored device is then added, and a second launch has to
 * list it and hide the placeholder.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brameno.android.api.models.Device;
import com.brameno.android.api.models.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app started without its server: what the Realm store kept from earlier runs shows. */
@RunWith(RobolectricTestRunner.class)
public class CachedStartTest {

    /**
     * Writes one object into the Realm named "user" in its own transaction and closes the instance
     * afterwards. The argument must be a RealmObject or the cast throws ClassCastException.
     */
    private static void store(Object realmObject) {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder(Harness.app()).name("user").build());
        realm.beginTransaction();
        realm.copyToRealm((io.realm.RealmObject) realmObject);
        realm.commitTransaction();
        realm.close();
    }

    @Test
    public void storedUserAndDevicesShowWhileTheServerIsUnreachable() throws Exception {
        Harness.signIn();
        // The servers are stopped after signing in, so the launch below can't fetch anything over
        // the network.
        Harness.servers().stop();
        // A user kept without subscription or store subscription, and no devices yet.
        store(User.createRealm(KarmaApplication.getApiClient().getGson().fromJson(
                "{\"id\": 1, \"name\": \"Olivia Owner\", \"balance\": 2147483648, \"payment_options\": []}", User.class)));

        Activity desktop = Harness.launch();
        // A balance of 2147483648 bytes is 2 × 1024³, which the header shows as 2GB; the value is
        // also one past Integer.MAX_VALUE.
        assertEquals("2GB", Harness.text(desktop, R.id.usage_number));
        View placeholder = desktop.findViewById(R.id.placeholder);
        ImageView cat = desktop.findViewById(R.id.cat_picture);
        // The placeholder and its picture are polled for up to 10000 ms rather than read once,
        // since both depend on the desktop having laid out.
        assertTrue(Harness.waitFor(() -> placeholder.isShown() && cat.getDrawable() != null, 10000));

        desktop.findViewById(R.id.buy_now).performClick();
        Intent shop = shadowOf(Harness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shop.example/store", shop.getDataString());
        desktop.findViewById(R.id.help).performClick();
        assertEquals("https://shop.example/help", shadowOf(Harness.app()).getNextStartedActivity().getDataString());

        // A device kept from an earlier run shows at the next start.
        store(Device.createRealm(KarmaApplication.getApiClient().getGson().fromJson(
                "{\"type\": \"go\", \"id\": \"4f6c2a9e1b7d4c3a9e2f8a1d5b6c7e01\", \"ssid\": \"Olivia's Go\"}", Device.class)));
        // The first desktop is left as it was; only a fresh launch is expected to read the newly
        // stored device.
        desktop = Harness.launch();
        RecyclerView list = desktop.findViewById(R.id.device_list);
        assertTrue(Harness.waitFor(() -> list.getChildCount() == 1, 10000));
        assertEquals("Olivia's Go", Harness.text(list.getChildAt(0), R.id.ssid_text));
        assertEquals(View.GONE, desktop.findViewById(R.id.placeholder).getVisibility());
    }
}
