/*
 * Drives the sign-in flow end to end under Robolectric. Each test starts the API server through
 * Harness, launches or builds the login screen, taps views, and then polls with Harness.waitFor
 * until the screen or the server's call log reaches the expected state. Private helpers chain
 * these steps: openForgotPassword and signInThrough walk the cards, front follows activity
 * changes, and the assert helpers check dialogs and the balance. Two tests swap Rx's IO or
 * computation scheduler for a TestScheduler, so network answers or poll turns happen only when the
 * test moves them.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brameno.android.api.auth.Session;
import com.brameno.android.api.realm.RealmUser;
import com.brameno.android.ui.activities.DesktopActivity;
import com.brameno.android.ui.activities.LoginActivity;
import com.brameno.android.ui.fragments.CheckInboxFragment;
import com.brameno.android.ui.fragments.ForgotPasswordFragment;
import com.brameno.android.ui.fragments.LoginFormFragment;
import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * RxJavaHooks.reset undoes the scheduler swaps that some tests make, so the next test gets
     * Rx's normal schedulers again.
     */
    @After
    public void closeAll() {
        Harness.closeAll();
        RxJavaHooks.reset();
    }

    @Test
    public void signInWithPassword() throws Exception {
        ApiServer api = Harness.servers();
        Activity login = Harness.launch();
        // Tapping sign-in brings in the login form card, and its fields exist only once it is
        // shown, hence the wait before looking them up.
        login.findViewById(R.id.sign_in_button).performClick();
        assertTrue(Harness.waitFor(() -> login.findViewById(R.id.email_edit) != null, 5000));
        EditText email = login.findViewById(R.id.email_edit);
        EditText password = login.findViewById(R.id.password_edit);
        View submit = login.findViewById(R.id.submit_button);

        // Empty and malformed emails are refused in the form.
        password.setText(Harness.PASSWORD);
        // With the email left empty, submitting must set the required-field error on the email
        // field. String.valueOf turns a null error into the text null, so a missing error fails
        // the comparison instead of throwing.
        submit.performClick();
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(email.getError()));
        email.setText("owner.example.com");
        submit.performClick();
        assertEquals(login.getString(R.string.error_invalid_email), String.valueOf(email.getError()));

        // A wrong password shows the incorrect-password dialog; Dismiss closes the card.
        email.setText(Harness.EMAIL);
        password.setText("wrong-password");
        submit.performClick();
        // The wrong password reaches the server, and its refusal must come back as an alert;
        // shownDialog waits up to 20 s for it.
        AlertDialog dialog = shownDialog();
        assertEquals("Oops, incorrect password.", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismiss closes the form card, so the email field leaves the view tree.
        assertTrue(Harness.waitFor(() -> login.findViewById(R.id.email_edit) == null, 5000));

        // The right password, sent with Enter, opens the desktop with the account's data.
        Activity desktop = signInThrough(login);
        // Reaching the desktop must finish the login activity and leave a stored token behind.
        assertTrue(login.isFinishing());
        assertBalanceShown(api, desktop);
        assertNotNull(new OAuthTokenStorage(desktop).load());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        LoginActivity login = openForgotPassword();
        View forgot = Harness.card(login).getView();
        EditText email = forgot.findViewById(R.id.email_edit);
        View submit = forgot.findViewById(R.id.submit_button);

        // An empty email never reaches the server.
        submit.performClick();
        // assertDialog also taps the positive button, so no dialog is left over the card before
        // the next submit.
        assertDialog(login, R.string.email_required, R.string.email_try_again);

        // An email the server does not know is reported as unknown.
        email.setText("nobody@example.com");
        submit.performClick();
        assertDialog(login, R.string.password_not_reset, R.string.unknown_email);

        // The account's email leads to the check-your-inbox card in reset mode.
        email.setText(Harness.EMAIL);
        submit.performClick();
        // A successful request replaces the forgot card with the check-inbox card, whose secondary
        // text marks the reset case.
        assertTrue(Harness.waitFor(() -> Harness.card(login) instanceof CheckInboxFragment, 20000));
        assertEquals(login.getString(R.string.check_reset_password), Harness.text(Harness.card(login).getView(), R.id.secondary_text));
    }

    @Test
    public void backFromCheckInboxReturnsToTheLoginForm() throws Exception {
        LoginActivity login = openForgotPassword();
        ((EditText) Harness.card(login).getView().findViewById(R.id.email_edit)).setText(Harness.EMAIL);
        Harness.card(login).getView().findViewById(R.id.submit_button).performClick();
        assertTrue(Harness.waitFor(() -> Harness.card(login) instanceof CheckInboxFragment, 20000));

        // Back goes to the login form beneath; a second Back closes the form, not the screen.
        login.onBackPressed();
        assertTrue(Harness.waitFor(() -> Harness.card(login) instanceof LoginFormFragment, 5000));
        // The second Back closes that form while the activity stays open; the sign-in button
        // having a click listener shows the start screen is usable again.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        assertTrue(Harness.waitFor(() -> login.findViewById(R.id.email_edit) == null, 5000));
        assertTrue(login.findViewById(R.id.sign_in_button).hasOnClickListeners());
    }

    @Test
    public void signInAnsweredAfterTurningThePhoneLeavesTheNewScreenAlone() throws Exception {
        Harness.servers();
        // Every request scheduled on Rx's IO scheduler is held until triggerActions, so the answer
        // can be released only after the recreate.
        TestScheduler network = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> network);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        try {
            LoginActivity login = controller.get();
            login.findViewById(R.id.sign_in_button).performClick();
            assertTrue(Harness.waitFor(() -> login.findViewById(R.id.email_edit) != null, 5000));
            ((EditText) login.findViewById(R.id.email_edit)).setText(Harness.EMAIL);
            ((EditText) login.findViewById(R.id.password_edit)).setText("wrong-password");
            login.findViewById(R.id.submit_button).performClick();

            // The phone is turned while the request is out; its answer comes afterwards.
            controller.recreate();
            network.triggerActions();
            // The condition never holds, so this waits out 1000 ms before checking that the new
            // activity neither finished nor shows an error dialog.
            Harness.waitFor(() -> false, 1000);
            assertFalse(controller.get().isFinishing());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            // This sits in finally so the activity is torn down even when an assertion fails,
            // since it was built here and not through Harness.launch.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void resetTapsUseTheCardsOneRequestQueue() throws Exception {
        LoginActivity login = openForgotPassword();
        View forgot = Harness.card(login).getView();
        ((EditText) forgot.findViewById(R.id.email_edit)).setText("nobody@example.com");
        // Counted before the taps: if both taps reuse one queue, the live dispatcher threads fall
        // back to no more than this number once they are answered.
        long before = networkThreads();

        // Two taps in a row, each answered with the unknown-email dialog, which assertDialog
        // closes before the next tap.
        for (int tap = 0; tap < 2; tap++) {
            forgot.findViewById(R.id.submit_button).performClick();
            assertDialog(login, R.string.password_not_reset, R.string.unknown_email);
        }
        assertTrue(Harness.waitFor(() -> networkThreads() <= before, 5000));
    }

    @Test
    public void coldStartWithStoredTokenStaysSignedIn() throws Exception {
        ApiServer api = Harness.servers();
        // A token stored before launch makes the launcher open the desktop directly instead of the
        // login screen.
        Harness.signIn();
        Activity activity = Harness.launch();
        assertEquals(DesktopActivity.class, activity.getClass());
        assertBalanceShown(api, activity);
    }

    @Test
    public void expiredAccessTokenIsRefreshed() throws Exception {
        ApiServer api = Harness.servers();
        Harness.signIn();
        // Kept so the test can check later that the refresh replaced it.
        String stale = Session.getCurrentSession().getAccessToken();
        api.revokeAccessTokens();
        // Calls already logged are skipped: the subLists below look only at calls made after this
        // point.
        int before = api.calls().size();

        // The user request is answered 401, the session refreshes and the request is sent again.
        Activity desktop = Harness.launch();
        assertEquals(DesktopActivity.class, desktop.getClass());
        assertTrue(Harness.waitFor(() -> api.calls().subList(before, api.calls().size()).contains("GET me 200"), 20000));
        java.util.List<String> calls = api.calls().subList(before, api.calls().size());
        // Calls are logged as method, path and status, so the order of the three entries shows a
        // 401, then a token refresh, then the retried request.
        assertTrue(calls.indexOf("GET me 401") < calls.indexOf("POST oauth2/token 200"));
        assertTrue(calls.indexOf("POST oauth2/token 200") < calls.indexOf("GET me 200"));
        assertFalse(stale.equals(Session.getCurrentSession().getAccessToken()));

        // A refused refresh sends the user to sign in, with the message.
        Harness.signIn();
        api.revokeAllTokens();
        Activity login = front(Harness.launch(), LoginActivity.class);
        assertEquals("Oops there was a problem. Please login again.", ShadowToast.getTextOfLatestToast());

        // Signing in again lets the requests held since the refusal go out.
        assertBalanceShown(api, signInThrough(login));
    }

    @Test
    public void signOutFromAccountPage() throws Exception {
        // Timers on the computation scheduler fire only when clock is advanced, which lets the
        // test step the user poll by hand.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        ApiServer api = Harness.servers();
        Harness.signIn();
        Activity desktop = Harness.launch();
        assertBalanceShown(api, desktop);

        desktop.findViewById(R.id.desktop_account_button).performClick();
        assertTrue(Harness.waitFor(() -> desktop.findViewById(R.id.account_account_tab) != null, 5000));
        desktop.findViewById(R.id.account_account_tab).performClick();
        assertTrue(Harness.waitFor(() -> desktop.findViewById(R.id.account_sign_out) != null
                && desktop.findViewById(R.id.account_sign_out).hasOnClickListeners(), 5000));
        // Sign-out must finish the desktop, open LoginActivity, delete the stored token and empty
        // the user Realm.
        desktop.findViewById(R.id.account_sign_out).performClick();
        Activity login = front(desktop, LoginActivity.class);
        assertTrue(desktop.isFinishing());
        assertNull(new OAuthTokenStorage(login).load());
        // Opens the Realm named user to count its RealmUser rows, then closes it so the instance
        // does not stay open into the next test.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder(login).name("user").build());
        assertEquals(0, realm.allObjects(RealmUser.class).size());
        realm.close();

        // The user poll has stopped: its next turn sends nothing.
        int before = api.calls().size();
        // Advancing 31 s of virtual time fires any timer due within that span, and with the poll
        // stopped no GET me may be logged during the 2000 ms wait that follows.
        clock.advanceTimeBy(31, TimeUnit.SECONDS);
        assertFalse(Harness.waitFor(() -> api.calls().subList(before, api.calls().size()).stream()
                .anyMatch(call -> call.startsWith("GET me")), 2000));
    }

    /** Opens the sign-in card, then its forgot-password card; returns the login screen. */
    private static LoginActivity openForgotPassword() throws Exception {
        Harness.servers();
        LoginActivity login = (LoginActivity) Harness.launch();
        login.findViewById(R.id.sign_in_button).performClick();
        // The forgot-password link exists only once the sign-in form card is in place.
        assertTrue(Harness.waitFor(() -> login.findViewById(R.id.forgot_password) != null, 5000));
        login.findViewById(R.id.forgot_password).performClick();
        assertTrue(Harness.waitFor(() -> Harness.card(login) instanceof ForgotPasswordFragment, 5000));
        return login;
    }

    /** Signs in with the login card, the password sent with Enter; returns the desktop it opens. */
    private static Activity signInThrough(Activity login) {
        login.findViewById(R.id.sign_in_button).performClick();
        assertTrue(Harness.waitFor(() -> login.findViewById(R.id.email_edit) != null, 5000));
        ((EditText) login.findViewById(R.id.email_edit)).setText(Harness.EMAIL);
        EditText password = login.findViewById(R.id.password_edit);
        password.setText(Harness.PASSWORD);
        // IME_NULL is the action an Enter key sends, so the form must submit from the password
        // field's editor action without the submit button.
        password.onEditorAction(EditorInfo.IME_NULL);
        return front(login, DesktopActivity.class);
    }

    /** Follows what the app starts until an activity of the type is in front. */
    private static Activity front(Activity current, Class<? extends Activity> type) {
        // A one-element array, because a lambda can only read effectively final locals; it lets
        // each poll store the newest activity that Harness.follow returns.
        Activity[] front = {current};
        assertTrue(Harness.waitFor(() -> type.isInstance(front[0] = Harness.follow(front[0])), 20000));
        return front[0];
    }

    private static void assertBalanceShown(ApiServer api, Activity desktop) {
        // The expected text is taken from the server before waiting, and the usage field must show
        // exactly that string within 20 s.
        String balance = Harness.dataLeft(api);
        TextView usage = desktop.findViewById(R.id.usage_number);
        assertTrue(Harness.waitFor(() -> balance.equals(usage.getText().toString()), 20000));
    }

    /**
     * Counts live Volley NetworkDispatcher threads in the JVM. Each started RequestQueue brings
     * its own dispatchers, so every extra queue raises this count.
     */
    private static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher && thread.isAlive()).count();
    }

    private static AlertDialog shownDialog() {
        // A dialog from an earlier step that has been dismissed is not enough: the latest one must
        // still be showing.
        assertTrue(Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertDialog(Activity activity, int title, int message) {
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        // Closing it here keeps a later shownDialog from taking this same dialog for the next one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
