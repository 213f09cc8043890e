package com.brameno.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.After;

import java.util.function.Consumer;

import server.ApiServer;

/** What the store tests share: a fresh account signed in, and taps on the card in front. */
public abstract class StoreScreens {

    protected ApiServer api;
    protected Activity desktop;

    @After
    public void closeApp() {
        Harness.closeAll();
    }

    /** Signs in to a fresh account, first set up on the server, and opens the store chooser. */
    protected void openStore(Consumer<ApiServer> setup) throws Exception {
        api = Harness.freshApi();
        setup.accept(api);
        boolean refuel = !api.me().getAsJsonObject("subscription").has("plan");
        String header = Harness.dataLeft(api);
        Harness.signIn();
        desktop = Harness.launch();
        assertTrue(Harness.waitInTime(() -> Harness.text(desktop, R.id.usage_number).equals(header), 15000));
        desktop.findViewById(R.id.desktop_store_button).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(desktop, R.id.switch_tiers) != refuel
                && Harness.shown(desktop, R.id.refuel_data) == refuel, 15000));
    }

    /** Picks the product on the card in front, waits for its receipt line and buys it. */
    protected void buy(String product, String receiptLine) {
        assertTrue(Harness.waitInTime(() -> showing(product), 15000));
        tap(product);
        View purchase = Harness.card(desktop).getView().findViewById(R.id.purchase_container);
        assertTrue(Harness.waitInTime(() -> showing(receiptLine) && purchase.hasOnClickListeners(), 15000));
        purchase.performClick();
    }

    /** Whether the card in front shows the text. */
    protected boolean showing(String text) {
        return Harness.withText(Harness.card(desktop).getView(), text) != null;
    }

    /** Taps the nearest clickable view holding the visible text on the card in front. */
    protected void tap(String text) {
        Harness.tap(Harness.card(desktop).getView(), text);
    }
}
