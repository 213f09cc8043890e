package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.brameno.android.ui.activities.DesktopActivity;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.fragments.EditPaymentMVP;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.ViewChangeNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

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
}
