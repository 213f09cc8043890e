/*
 * Checks the app's banners and push handling under Robolectric. Messages are posted on the app's
 * notifier, server states are seeded before sign-in, network changes go through the connectivity
 * shadow, and push messages arrive as the ordered broadcast that push builds. Each test then waits
 * with Harness.waitFor and reads shown texts, bar colours, the front card, stored preferences, the
 * shadow notification manager or the latest wake lock. The push tests build DesktopActivity
 * directly so they can send it to the background.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.brameno.android.ui.activities.DesktopActivity;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.fragments.EditPaymentMVP;
import com.brameno.android.ui.fragments.StoreFragmentMVP;
import com.brameno.android.ui.fragments.StoreSelectFragment;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.ViewChangeNotifier;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import server.ApiServer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Starts the app; the uptime clock is past the banner's one-second double-tap guard, as on a device. */
    private static Activity launch() {
        Activity desktop = Harness.launch();
        // idleFor advances the app's clock as well as running due posts, which Harness.waitFor
        // does not do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return desktop;
    }

    private static int colour(View view) {
        // Casts the background, so it throws if the view's background is not a plain colour.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void inAppBannerShowsToneAndActionAndClosesOnTapOrBack() throws Exception {
        Harness.signIn();
        // Uses Harness.launch directly, without the two-second advance of the local launch.
        Activity desktop = Harness.launch();
        assertEquals(DesktopActivity.class, desktop.getClass());
        View banner = desktop.findViewById(R.id.sentiment_notification_view);
        View bar = desktop.findViewById(R.id.note_container);
        TextView action = desktop.findViewById(R.id.update_button);

        // A negative message with an action: orange bar, the action's button, which runs the action.
        NotificationEvent failed = new NotificationEvent("Your payment failed.", NotificationEvent.NEGATIVE);
        // The action posts a view-change event; the test below expects it to bring up the payment
        // editing card.
        failed.setActionable(true, "Update", v -> ViewChangeNotifier.getInstance().post(new ViewEvent(8, null)));
        // Posted straight to the app's notifier, with no server request involved.
        Notifier.getInstance().post(failed);
        assertTrue(Harness.waitFor(banner::isShown, 10000));
        assertTrue(Harness.texts(desktop).contains("Your payment failed."));
        assertEquals(desktop.getResources().getColor(R.color.karma_orange), colour(bar));
        assertTrue(action.isShown());
        assertEquals("Update", action.getText().toString());
        action.performClick();
        // Running the action also closes the banner.
        assertTrue(Harness.waitFor(() -> !banner.isShown(), 10000));
        assertTrue(Harness.card(desktop) instanceof EditPaymentMVP);

        // A positive message without an action: green bar, no button; Back closes it.
        Notifier.getInstance().post(new NotificationEvent("Custom SSID changed.", NotificationEvent.POSITIVE));
        assertTrue(Harness.waitFor(banner::isShown, 10000));
        assertEquals(desktop.getResources().getColor(R.color.karma_green), colour(bar));
        assertFalse(action.isShown());
        // Back must close the banner without leaving the card, which stays on payment editing.
        desktop.onBackPressed();
        assertTrue(Harness.waitFor(() -> !banner.isShown(), 10000));
        assertTrue(Harness.card(desktop) instanceof EditPaymentMVP);

        // A neutral message closes on a tap.
        Notifier.getInstance().post(new NotificationEvent("Checking your account.", NotificationEvent.NEUTRAL));
        assertTrue(Harness.waitFor(banner::isShown, 10000));
        assertEquals(desktop.getResources().getColor(R.color.karma_blue), colour(bar));
        bar.performClick();
        assertTrue(Harness.waitFor(() -> !banner.isShown(), 10000));
    }

    @Test
    public void persistentBannerShowsPaymentFailedAndOffline() throws Exception {
        // Suspended with no usage, set before sign-in so the app's first account load sees it.
        Harness.paying(Harness.servers()).setSubscriptionState("suspended", 0);
        Harness.signIn();
        Activity desktop = launch();
        View banner = desktop.findViewById(R.id.persistent_notification);

        // A suspended subscription: the orange banner opens payment editing when tapped.
        assertTrue(Harness.waitFor(() -> Harness.texts(desktop).contains("Your subscription payment failed."), 10000));
        // Orange marks the payment problem, the same colour as the negative in-app banner.
        assertEquals(desktop.getResources().getColor(R.color.karma_orange), colour(banner));
        banner.performClick();
        assertTrue(Harness.waitFor(() -> Harness.card(desktop) instanceof EditPaymentMVP, 10000));

        // No network: the blue offline banner, which does nothing when tapped; it goes when the network is back.
        Harness.offline();
        assertTrue(Harness.waitFor(() -> Harness.texts(desktop).contains("No internet connection."), 10000));
        assertEquals(desktop.getResources().getColor(R.color.karma_blue), colour(banner));
        // There is no listener at all, so a tap cannot do anything.
        assertFalse(banner.hasOnClickListeners());
        Harness.wifi();
        // wifi only sets the network info, so the connectivity broadcast is sent here.
        desktop.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Harness.waitFor(() -> !banner.isShown(), 10000));
    }

    @Test
    public void outOfDataBannerOpensTheStore() throws Exception {
        ApiServer api = Harness.paying(Harness.servers());
        // Usage is set to the plan's full cap, so no data is left.
        api.setSubscriptionState("active", api.me().getAsJsonObject("subscription").get("data_cap").getAsLong());
        Harness.signIn();
        Activity desktop = launch();
        View banner = desktop.findViewById(R.id.persistent_notification);

        assertTrue(Harness.waitFor(() -> Harness.texts(desktop).contains("You\u2019ve used up your data for this period."), 10000));
        banner.performClick();
        // Tapping the out-of-data banner brings the store card to the front.
        assertTrue(Harness.waitFor(() -> Harness.card(desktop) instanceof StoreFragmentMVP, 10000));
        // The store of the normal type, by the subscription, offers the one-time data top-ups.
        assertTrue(Harness.waitFor(() -> Harness.texts(desktop).contains("1 GB Extra Data"), 10000));
    }

    @Test
    public void pushRegistrationStoresTheTokenTheServerSendsBack() throws Exception {
        ApiServer api = Harness.servers();
        Harness.signIn();
        Harness.launch();

        SharedPreferences prefs = Harness.app().getSharedPreferences("RegisterForGCM", Context.MODE_PRIVATE);
        // Registration counts as finished once the app has stored an id in its preferences.
        assertTrue(Harness.waitFor(() -> prefs.contains("registration_id"), 10000));
        JsonObject token = api.deviceToken();
        assertEquals(BuildConfig.GCM_ENVIRONMENT, token.get("environment").getAsString());
        assertEquals(token.get("gcm_token").getAsString(), prefs.getString("registration_id", null));
        assertEquals(128, prefs.getInt("app_version", 0));
    }

    @Test
    public void pushMessageShowsInTheBannerOrAsANotificationThatOpensTheStore() throws Exception {
        Harness.signIn();
        Harness.bindMqttService();
        // Built by hand rather than through Harness.launch, so the controller is kept for pausing
        // and stopping the activity.
        ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class,
                new Intent(Harness.app(), DesktopActivity.class)).setup();
        Activity desktop = controller.get();
        View banner = desktop.findViewById(R.id.sentiment_notification_view);

        // With the app in front the message's body shows in the banner.
        push("{\"body\":\"Ida Iverson joined your Go.\"}", "{\"type\":\"guest_joins\"}");
        // follow creates any services the push started and runs the looper.
        Harness.follow(desktop);
        assertTrue(Harness.waitFor(() -> banner.isShown() && Harness.texts(desktop).contains("Ida Iverson joined your Go."), 10000));

        // In the background it becomes a notification titled by its type; a tap opens the store selection.
        controller.pause().stop();
        push("You have 100 MB left.", "{\"type\":\"balance\"}");
        Harness.follow(desktop);
        NotificationManager nm = Harness.app().getSystemService(NotificationManager.class);
        // The notification is expected under id 1.
        assertTrue(Harness.waitFor(() -> shadowOf(nm).getNotification(1) != null, 10000));
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals("Refill now", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have 100 MB left.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending its content intent starts an activity, which follow then creates and returns.
        notification.contentIntent.send();
        Activity opened = Harness.follow(desktop);
        assertEquals(DesktopActivity.class, opened.getClass());
        // The opened activity is a desktop whose front card is the store selection.
        assertTrue(Harness.waitFor(() -> Harness.card(opened) instanceof StoreSelectFragment, 10000));
    }

    @Test
    public void pushOfAnUnknownTypeInTheBackgroundIsHandledAndLetsTheWakeLockGo() throws Exception {
        Harness.signIn();
        Harness.bindMqttService();
        ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class,
                new Intent(Harness.app(), DesktopActivity.class)).setup();
        controller.pause().stop();
        push("Something new.", "{\"type\":\"firmware_update\"}");
        // push has already idled the looper, so the lock taken on receipt is the latest one and is
        // still held.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Runs the started service; the lock must then be released.
        Harness.follow(controller.get());
        assertTrue(Harness.waitFor(() -> !lock.isHeld(), 10000));
    }

    /** A push message as Play services hands it to the app: an ordered broadcast to receivers holding C2D_MESSAGE. */
    private static void push(String alert, String customData) {
        // The action and the category (the app's package) are set as Play services sets them;
        // alert and custom_data carry the message and its type.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(Harness.app().getPackageName());
        intent.putExtra("alert", alert);
        intent.putExtra("custom_data", customData);
        // Only receivers holding the C2D_MESSAGE permission get the broadcast.
        Harness.app().sendOrderedBroadcast(intent, Manifest.permission.C2D_MESSAGE);
        // Idles the looper so the receivers run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
