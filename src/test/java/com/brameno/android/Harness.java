package com.brameno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameno.android.api.auth.LoginClient;
import com.brameno.android.ui.activities.DesktopActivity;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Runs the app under Robolectric as Android would: brings up the stand-in servers once per JVM,
 * starts the launcher, and follows the activities and services the app starts.
 */
public final class Harness {

    public static final String EMAIL = "owner@example.com";
    public static final String PASSWORD = "password123";

    private static ApiServer api;
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private Harness() {
    }

    /** The REST/OAuth stand-in on localhost:8089 and the MQTT broker on localhost:1883. */
    public static synchronized ApiServer servers() throws Exception {
        if (api == null) {
            Properties props = new Properties();
            props.setProperty("port", "1883");
            props.setProperty("host", "127.0.0.1");
            props.setProperty("allow_anonymous", "true");
            props.setProperty("persistence_enabled", "false");
            Server broker = new Server();
            broker.startServer(new MemoryConfig(props));
            api = ApiServer.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                api.stop();
                broker.stopServer();
            }));
        }
        return api;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds; false if it did not within the time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs in with the password grant and stores the token, then starts the app cold. */
    public static void signIn() throws Exception {
        servers();
        final Object[] token = new Object[1];
        new LoginClient().getLoginWithPassword(EMAIL, PASSWORD)
                .subscribe(next -> token[0] = next.getOAuthToken(), error -> token[0] = error);
        if (!waitFor(() -> token[0] != null, 10000) || token[0] instanceof Throwable) {
            throw new AssertionError("sign-in failed: " + token[0]);
        }
        new OAuthTokenStorage(app()).store((org.apache.oltu.oauth2.common.token.OAuthToken) token[0]);
        app().onCreate();
    }

    /** The active network becomes a connected Wi-Fi network, as on the hotspot. */
    public static void wifi() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The phone has no network any more, and Android says so. */
    public static void offline() {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Binds Paho's MqttService for the app, as Android would. */
    public static void bindMqttService() {
        Intent intent = new Intent(app(), MqttService.class);
        MqttService service = Robolectric.buildService(MqttService.class, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MqttService.class), service.onBind(intent));
    }

    /** Starts the launcher activity and follows what the app starts; returns the activity in front. */
    public static Activity launch() {
        bindMqttService();
        return follow(start(DesktopActivity.class, new Intent(app(), DesktopActivity.class)));
    }

    /** Creates the services and activities the app has asked for since, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) {
        try {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedService()) != null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildService(type, next).create().startCommand(0, 1);
            }
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = start(type, next);
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** An activity that finishes in onCreate is destroyed without being started, as on Android. */
    public static Activity start(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        controllers.add(controller);
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /**
     * Takes down every activity started since the last call (pause, stop, destroy; its window
     * taken away) as Android would, so none stays subscribed to the app's buses into the next test.
     */
    public static void closeAll() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        controllers.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Whether the text is on screen within 10 s (the app's clock keeps pace). */
    public static boolean showing(Activity activity, String text) {
        return waitInTime(() -> texts(activity).contains(text), 10000);
    }

    /** The card in front: the fragment in the activity's card slot. */
    public static Fragment card(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.card_fragment);
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the text view with that id under the root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible text view under the root (which may be null) showing exactly this text, or null. */
    public static TextView withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the nearest clickable view holding the visible text under the root. */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** Only tests make the account pay: the 5 GB plan, 1.5 GB of it used this cycle. */
    public static ApiServer paying(ApiServer api) {
        api.subscribe("monthly_5gb");
        api.setSubscriptionState("active", 1610612736L);
        return api;
    }

    /** What the header shows: the data left of the account's plan, or else its Refuel balance. */
    public static String dataLeft(ApiServer api) {
        com.google.gson.JsonObject subscription = api.me().getAsJsonObject("subscription");
        return BalanceFormatter.formatBalance(!subscription.has("plan") ? api.me().get("balance").getAsLong()
                : subscription.get("data_cap").getAsLong() - subscription.get("billing_cycle_usage").getAsLong());
    }

    /** Fills the card screen's fields (number, month, year, CVV) and saves. */
    public static void submitCard(Activity activity, String number, String month, String year, String cvv) {
        ViewGroup fields = activity.findViewById(R.id.field_holder);
        String[] values = {number, month, year, cvv};
        for (int i = 0; i < values.length; i++) {
            ((TextView) fields.getChildAt(i)).setText(values[i]);
        }
        activity.findViewById(R.id.save_layout).performClick();
    }

    /** Two digits of next year, a card's expiry that is still valid. */
    public static String nextYear() {
        return String.format(java.util.Locale.US, "%02d", (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1) % 100);
    }

    /** The API stand-in started again in its seeded state (the broker stays); sign in afterwards. */
    public static synchronized ApiServer freshApi() throws Exception {
        servers();
        api.stop();
        api = ApiServer.start();
        return api;
    }

    /** As waitFor, but the app's clock keeps pace with real time, so delayed posts (polls, timers) come due. */
    public static boolean waitInTime(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) return true;
            if (now > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A finger put down on the view's middle column at the first height, moved through the others and lifted, as Android delivers it. */
    public static void touch(View view, float... ys) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + 20 * i, action, view.getWidth() / 2f, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Whether a tap on the middle of the view gives it the focus. */
    public static boolean tapFocuses(View view) {
        touch(view, view.getHeight() / 2f, view.getHeight() / 2f);
        return view.isFocused();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
