package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brameno.android.ui.activities.DesktopActivity;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.fragments.EditPaymentMVP;
import com.brameno.android.ui.fragments.StoreFragmentMVP;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.ViewChangeNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Starts the app; the uptime clock is past the banner's one-second double-tap guard, as on a device. */
    private static Activity launch() {
        Activity desktop = Harness.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return desktop;
    }

    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void inAppBannerShowsToneAndActionAndClosesOnTapOrBack() throws Exception {
        Harness.signIn();
        Activity desktop = Harness.launch();
        assertEquals(DesktopActivity.class, desktop.getClass());
        View banner = desktop.findViewById(R.id.sentiment_notification_view);
        View bar = desktop.findViewById(R.id.note_container);
        TextView action = desktop.findViewById(R.id.update_button);

        // A negative message with an action: orange bar, the action's button, which runs the action.
        NotificationEvent failed = new NotificationEvent("Your payment failed.", NotificationEvent.NEGATIVE);
        failed.setActionable(true, "Update", v -> ViewChangeNotifier.getInstance().post(new ViewEvent(8, null)));
        Notifier.getInstance().post(failed);
        assertTrue(Harness.waitFor(banner::isShown, 10000));
        assertTrue(Harness.texts(desktop).contains("Your payment failed."));
        assertEquals(desktop.getResources().getColor(R.color.karma_orange), colour(bar));
        assertTrue(action.isShown());
        assertEquals("Update", action.getText().toString());
        action.performClick();
        assertTrue(Harness.waitFor(() -> !banner.isShown(), 10000));
        assertTrue(desktop.getFragmentManager().findFragmentById(R.id.card_fragment) instanceof EditPaymentMVP);

        // A positive message without an action: green bar, no button; Back closes it.
        Notifier.getInstance().post(new NotificationEvent("Custom SSID changed.", NotificationEvent.POSITIVE));
        assertTrue(Harness.waitFor(banner::isShown, 10000));
        assertEquals(desktop.getResources().getColor(R.color.karma_green), colour(bar));
        assertFalse(action.isShown());
        desktop.onBackPressed();
        assertTrue(Harness.waitFor(() -> !banner.isShown(), 10000));
        assertTrue(desktop.getFragmentManager().findFragmentById(R.id.card_fragment) instanceof EditPaymentMVP);

        // A neutral message closes on a tap.
        Notifier.getInstance().post(new NotificationEvent("Checking your account.", NotificationEvent.NEUTRAL));
        assertTrue(Harness.waitFor(banner::isShown, 10000));
        assertEquals(desktop.getResources().getColor(R.color.karma_blue), colour(bar));
        bar.performClick();
        assertTrue(Harness.waitFor(() -> !banner.isShown(), 10000));
    }

    @Test
    public void persistentBannerShowsPaymentFailedAndOffline() throws Exception {
        Harness.servers().setSubscriptionState("suspended", 0);
        Harness.signIn();
        Activity desktop = launch();
        View banner = desktop.findViewById(R.id.persistent_notification);

        // A suspended subscription: the orange banner opens payment editing when tapped.
        assertTrue(Harness.waitFor(() -> Harness.texts(desktop).contains("Your subscription payment failed."), 10000));
        assertEquals(desktop.getResources().getColor(R.color.karma_orange), colour(banner));
        banner.performClick();
        assertTrue(Harness.waitFor(() -> desktop.getFragmentManager().findFragmentById(R.id.card_fragment) instanceof EditPaymentMVP, 10000));

        // No network: the blue offline banner, which does nothing when tapped; it goes when the network is back.
        ConnectivityManager cm = desktop.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        desktop.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Harness.waitFor(() -> Harness.texts(desktop).contains("No internet connection."), 10000));
        assertEquals(desktop.getResources().getColor(R.color.karma_blue), colour(banner));
        assertFalse(banner.hasOnClickListeners());
        Harness.wifi();
        desktop.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Harness.waitFor(() -> !banner.isShown(), 10000));
    }

    @Test
    public void outOfDataBannerOpensThePulseStore() throws Exception {
        ApiServer api = Harness.servers();
        api.setSubscriptionState("active", api.me().getAsJsonObject("subscription").get("data_cap").getAsLong());
        Harness.signIn();
        Activity desktop = launch();
        View banner = desktop.findViewById(R.id.persistent_notification);

        assertTrue(Harness.waitFor(() -> Harness.texts(desktop).contains("You\u2019ve used up your data for this period."), 10000));
        banner.performClick();
        assertTrue(Harness.waitFor(() -> desktop.getFragmentManager().findFragmentById(R.id.card_fragment) instanceof StoreFragmentMVP, 10000));
        // The Pulse store offers a subscriber the one-time data top-ups.
        assertTrue(Harness.waitFor(() -> Harness.texts(desktop).contains("1 GB Extra Data"), 10000));
    }
}
