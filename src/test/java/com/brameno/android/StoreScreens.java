package com.brameno.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.ApiServer;

/** What the store tests share: a fresh account signed in, and taps on the card in front. */
public abstract class StoreScreens {

    protected ApiServer api;
    protected Activity desktop;

    @After
    public void closeApp() {
        if (desktop != null) Harness.close(desktop);
    }

    /** Signs in to a fresh account, first set up on the server, and opens the store chooser. */
    protected void openStore(Consumer<ApiServer> setup) throws Exception {
        api = Harness.freshApi();
        setup.accept(api);
        JsonObject me = api.me();
        JsonObject subscription = me.getAsJsonObject("subscription");
        boolean refuel = !subscription.has("plan");
        String header = BalanceFormatter.formatBalance(refuel ? me.get("balance").getAsLong()
                : subscription.get("data_cap").getAsLong() - subscription.get("billing_cycle_usage").getAsLong());
        Harness.signIn();
        desktop = Harness.launch();
        assertTrue(until(() -> text(R.id.usage_number).equals(header)));
        desktop.findViewById(R.id.desktop_store_button).performClick();
        assertTrue(until(() -> shown(R.id.switch_tiers) != refuel && shown(R.id.refuel_data) == refuel));
    }

    /** Picks the product on the card in front, waits for its receipt line and buys it. */
    protected void buy(String product, String receiptLine) {
        assertTrue(until(() -> find(top().getView(), product) != null));
        tap(product);
        View purchase = top().getView().findViewById(R.id.purchase_container);
        assertTrue(until(() -> find(top().getView(), receiptLine) != null && purchase.hasOnClickListeners()));
        purchase.performClick();
    }

    protected Fragment top() {
        return desktop.getFragmentManager().findFragmentById(R.id.card_fragment);
    }

    protected boolean shown(int id) {
        View view = desktop.findViewById(id);
        return view != null && view.isShown();
    }

    protected String text(int id) {
        return ((TextView) desktop.findViewById(id)).getText().toString();
    }

    /** Whether the card in front shows the text. */
    protected boolean showing(String text) {
        return find(top().getView(), text) != null;
    }

    /** Taps the nearest clickable view holding the visible text on the card in front. */
    protected void tap(String text) {
        View view = find(top().getView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits with the main looper's clock moving, so delayed work (the order polls) runs. */
    protected static boolean until(BooleanSupplier condition) {
        return Harness.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 15000);
    }
}
