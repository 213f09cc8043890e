package com.brameno.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brameno.android.ui.fragments.SSIDPopupFragmentMVP;

import org.junit.After;

/** What the device settings tests share: the launched desktop, its device list, and taps on the card in front. */
public abstract class DeviceScreens {

    protected Activity desktop;
    protected RecyclerView list;

    @After
    public void closeApp() {
        Harness.closeAll();
    }

    /** A view of the card in front. */
    protected View find(int id) {
        return Harness.card(desktop).getView().findViewById(id);
    }

    protected void tap(int id) {
        assertTrue(find(id).isShown());
        find(id).performClick();
    }

    protected void waitForTop(Class<? extends Fragment> type) {
        assertTrue(type.getSimpleName(), Harness.waitFor(() -> type.isInstance(Harness.card(desktop)), 10000));
    }

    /** Taps the card's header and waits until the settings have loaded. */
    protected void openSettings(int card) {
        list.getChildAt(card).findViewById(R.id.card_header).performClick();
        waitForTop(SSIDPopupFragmentMVP.class);
        assertTrue(Harness.waitFor(() -> find(R.id.wifi_network_options).isShown(), 10000));
    }
}
