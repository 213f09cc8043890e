package com.brameno.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.brameno.android.ui.view.AccountView;

import org.junit.After;

import java.util.function.Consumer;

import server.ApiServer;

/** What the billing tests share: the seeded account signed in, the app launched, Account's billing tab. */
public abstract class BillingBase {

    protected ApiServer api;
    protected Activity activity;

    /** Fresh seeded server, first set up, signed in, app launched; the caller may change the server before opening the tab. */
    protected void launch(Consumer<ApiServer> setup) throws Exception {
        api = Harness.freshApi();
        setup.accept(api);
        Harness.signIn();
        activity = Harness.launch();
        assertTrue(Harness.waitFor(() -> Harness.shown(activity, R.id.desktop_account_button), 10000));
    }

    /** Header account button, then the billing tab, loaded. */
    protected void openBillingTab() {
        activity.findViewById(R.id.desktop_account_button).performClick();
        assertTrue(Harness.waitFor(() -> Harness.shown(activity, R.id.account_billing_tab), 10000));
        activity.findViewById(R.id.account_billing_tab).performClick();
        assertTrue(Harness.waitFor(() -> Harness.texts(activity).contains("Springfield, IL 12345"), 10000));
    }

    /** Closes the account card and opens its billing tab again, loaded afresh. */
    protected void reopenBillingTab() {
        dismiss(AccountView.class);
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.desktop_account_button), 10000));
        openBillingTab();
    }

    @After
    public void leave() {
        Harness.closeAll();
    }

    /** The layer of that type on screen, if any. */
    protected <T extends View> T layer(Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the dismiss arrow of the layer of that type and waits until it is gone. */
    protected void dismiss(Class<? extends View> type) {
        layer(type).findViewById(R.id.dismiss_arrow).performClick();
        assertTrue(Harness.waitInTime(() -> layer(type) == null, 10000));
    }
}
