/*
 * Robolectric tests that drive the account card through its views against a fake API server,
 * checking both what the screen shows and what the server recorded. Each test starts from
 * openAccountTab, which gets a fresh server, signs in, launches the app and opens the account tab,
 * and leave closes everything afterwards. The PickedImages shadow lets a picked image's registered
 * bytes be decoded, so the avatar tests can see real pixels. Most checks poll with
 * Harness.waitInTime for up to 10000 ms, because the screens update after server replies rather
 * than right after a click.
 */
package com.brameno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.ApiServer;

/** Account tab of the account card: profile, avatar, name and email, password, guests, referral, notification settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AccountTest.PickedImages.class)
public class AccountTest {

    /** Robolectric hands back a blank bitmap for any picked image; this reads the picked image itself, as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            return reflector(Media.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }

    /**
     * A new server per test, from Harness.freshApi. Tests read its state through me(), password(),
     * calls() and notifications() to confirm that the UI's requests reached it.
     */
    private ApiServer api;
    private Activity activity;

    /**
     * The steps run in this order: a fresh server, then sign-in, then launch. The last wait needs
     * both the name view and the seeded owner name, so no test starts before the profile has
     * loaded.
     */
    @Before
    public void openAccountTab() throws Exception {
        api = Harness.freshApi();
        Harness.signIn();
        activity = Harness.launch();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.desktop_account_button), 10000));
        activity.findViewById(R.id.desktop_account_button).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.account_account_tab), 10000));
        activity.findViewById(R.id.account_account_tab).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.account_user_name)
                && Harness.texts(activity).contains("Olivia Owner"), 10000));
    }

    /**
     * Closes all activities, so the next test's launch starts clean.
     */
    @After
    public void leave() {
        Harness.closeAll();
    }

    @Test
    public void profileShowsAvatarNameGuestsAndEarnings() {
        // "3" guests and "500MB" earned come from the server's seeded account, not from anything
        // this test does.
        assertTrue(Harness.texts(activity).containsAll(Arrays.asList("Olivia Owner", "3", "Guests", "500MB", "Data earned")));
        // the seeded avatar, a filled circle, fitted into the view and rounded
        assertTrue(Harness.waitInTime(() -> avatar() != null, 10000));
        // The bitmap is as wide as the image view, so the seeded picture was scaled to fit it.
        assertEquals(activity.findViewById(R.id.account_user_image).getWidth(), avatar().getWidth());
        // An opaque centre with a see-through corner pixel (0,0) shows that the picture was
        // clipped to a rounded shape.
        assertEquals(255, Color.alpha(centre()));
        assertTrue(Color.alpha(avatar().getPixel(0, 0)) < 255);
    }

    @Test
    public void changeAvatar() throws Exception {
        // Tapping the avatar starts a pick request for a result. The test captures that request so
        // it can answer it in place of a gallery.
        activity.findViewById(R.id.account_user_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // the gallery answers with a red picture
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A 64x64 red PNG is registered under a media content URI with id 42. receiveResult then
        // delivers that URI as the chosen picture.
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The stored avatar URL ends with the picked item's id, 42. After the upload, the profile
        // should show a mostly red centre (red > 200, green < 50); these bounds allow for colour
        // loss in the JPEG.
        assertTrue(Harness.showing(activity, "Success. Avatar changed."));
        assertTrue(api.me().get("avatar_url").getAsString().endsWith("android-avatar-42.jpeg"));
        // the fresh user brings the new picture onto the profile
        assertTrue(Harness.waitInTime(() -> avatar() != null && Color.red(centre()) > 200 && Color.green(centre()) < 50, 10000));
    }

    @Test
    public void unreadablePictureLeavesTheAvatarAsItWas() throws Exception {
        activity.findViewById(R.id.account_user_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // the picture was deleted before the app could read it
        Uri picked = Uri.fromFile(new java.io.File(System.getProperty("java.io.tmpdir"), "gone-43.jpg"));
        // The URI points to a file that does not exist, so reading the picture fails.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // Besides the message, no recorded call may start with "PUT avatar": the upload is never
        // attempted.
        assertTrue(Harness.showing(activity, "Your avatar was not changed."));
        assertTrue(api.calls().stream().noneMatch(call -> call.startsWith("PUT avatar")));
    }

    @Test
    public void editNameAndEmail() {
        activity.findViewById(R.id.account_edit_profile).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.name_edit), 10000));
        EditText name = activity.findViewById(R.id.name_edit);
        EditText email = activity.findViewById(R.id.email_edit);
        assertEquals("Olivia Owner", name.getText().toString());
        assertEquals("owner@example.com", email.getText().toString());

        // a blank name is refused by the server: the form stays open
        name.setText("");
        // Saving a blank name gets an error reply. The form stays open and the server keeps the
        // old name.
        activity.findViewById(R.id.save).performClick();
        assertTrue(Harness.showing(activity, "There was an issue updating your info. Please try again."));
        assertTrue(Harness.shown(activity, R.id.name_edit));
        assertEquals("Olivia Owner", api.me().get("name").getAsString());

        // This time both fields change, and the test checks that both reach the server.
        name.setText("Olivia Brooks");
        email.setText("olivia@example.com");
        activity.findViewById(R.id.save).performClick();
        assertTrue(Harness.showing(activity, "Your profile has been updated."));
        // Waits until the form has closed and the profile shows the new name.
        assertTrue(Harness.waitInTime(() -> !Harness.shown(activity, R.id.name_edit)
                && Harness.texts(activity).contains("Olivia Brooks"), 10000));
        JsonObject me = api.me();
        assertEquals("Olivia Brooks", me.get("name").getAsString());
        assertEquals("olivia@example.com", me.get("email").getAsString());
    }

    @Test
    public void changePassword() {
        activity.findViewById(R.id.account_change_password).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.old_pass_edit), 10000));
        EditText current = activity.findViewById(R.id.old_pass_edit);
        EditText fresh = activity.findViewById(R.id.new_pass_edit);

        // A wrong current password is refused, so the server still holds Harness.PASSWORD.
        current.setText("not-my-password");
        fresh.setText("correct horse");
        activity.findViewById(R.id.save).performClick();
        assertTrue(Harness.showing(activity, "There was an issue updating your info. Please try again."));
        assertEquals(Harness.PASSWORD, api.password());

        // Only the current password changes. The new-password field still holds "correct horse"
        // from the failed attempt.
        current.setText(Harness.PASSWORD);
        activity.findViewById(R.id.save).performClick();
        assertTrue(Harness.showing(activity, "Nice work. Your password has been changed. Use your new password to login from now on."));
        assertTrue(Harness.waitInTime(() -> !Harness.shown(activity, R.id.old_pass_edit), 10000));
        assertEquals("correct horse", api.password());
    }

    @Test
    public void profileFieldsTakeATapAfterAFailedSave() {
        activity.findViewById(R.id.account_edit_profile).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.name_edit), 10000));
        EditText name = activity.findViewById(R.id.name_edit);
        EditText email = activity.findViewById(R.id.email_edit);
        // A refused save must not leave the fields unable to take focus. tapFocuses checks each
        // field after the error.
        name.setText("");
        activity.findViewById(R.id.save).performClick();
        assertTrue(Harness.showing(activity, "There was an issue updating your info. Please try again."));
        assertTrue(Harness.tapFocuses(name));
        assertTrue(Harness.tapFocuses(email));
    }

    @Test
    public void passwordFieldsTakeATapAfterAFailedUpdate() {
        activity.findViewById(R.id.account_change_password).performClick();
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.old_pass_edit), 10000));
        EditText current = activity.findViewById(R.id.old_pass_edit);
        EditText fresh = activity.findViewById(R.id.new_pass_edit);
        // This is the password form's version of the check above, after a wrong current password.
        current.setText("not-my-password");
        fresh.setText("correct horse");
        activity.findViewById(R.id.save).performClick();
        assertTrue(Harness.showing(activity, "There was an issue updating your info. Please try again."));
        assertTrue(Harness.tapFocuses(current));
        assertTrue(Harness.tapFocuses(fresh));
    }

    @Test
    public void guestHistory() {
        // Tapping the stats area opens the guest history.
        activity.findViewById(R.id.stats_layout).performClick();
        assertTrue(Harness.showing(activity, "Gina Guest"));
        SimpleDateFormat day = new SimpleDateFormat("MMM d", Locale.US);
        long now = System.currentTimeMillis();
        List<String> texts = Harness.texts(activity);
        // most recent first
        List<String> expected = Arrays.asList("Ida Iverson", "Last connected " + day.format(new Date(now)),
                "Hugo Host", "Last connected " + day.format(new Date(now - 86400000L)),
                "Gina Guest", "Last connected " + day.format(new Date(now - 2 * 86400000L)));
        // Takes the six texts that start at the most recent guest's name. Each name is followed by
        // its own date, one day (86400000 ms) apart, in US "MMM d" form. For example, the third
        // guest's date is now minus 2 days.
        assertEquals(expected, texts.subList(texts.indexOf("Ida Iverson"), texts.indexOf("Ida Iverson") + 6));
    }

    @Test
    public void referAFriend() {
        // Opening the referral screen first waits for the seeded reward, "$10.00".
        activity.findViewById(R.id.account_free_data).performClick();
        assertTrue(Harness.showing(activity, "$10.00"));

        activity.findViewById(R.id.referral_facebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // Each share button opens a view intent. The referral link is percent-encoded as the share
        // URL's query value.
        assertEquals("https://facebook.example/sharer/sharer.php?u=https%3A%2F%2Fmobileapp.example%2Fr%2FOLIVIA25",
                facebook.getDataString());

        activity.findViewById(R.id.referral_twitter).performClick();
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.example/intent/tweet?url=https%3A%2F%2Fmobileapp.example%2Fr%2FOLIVIA25",
                twitter.getDataString());

        activity.findViewById(R.id.referral_email).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email button goes through a chooser, and the send intent is carried in its
        // EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Spanned text = (Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(text.toString().startsWith("Hey there"));
        // The body is Spanned text. Its first URLSpan is the referral link with tracking
        // parameters added for email.
        assertEquals("https://mobileapp.example/r/OLIVIA25?utm_source=android&utm_medium=email&utm_campaign=referral",
                text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void notificationSettingsLoadAndSaveEachToggle() {
        activity.findViewById(R.id.account_notification_tab).performClick();
        // toggles, keys and seeded are parallel arrays: index i names a toggle view, its {channel,
        // event} path in the server's notification settings, and its seeded state.
        int[] toggles = {R.id.email_note_out_data, R.id.app_note_out_data, R.id.email_note_bat_low,
                R.id.app_note_bat_low, R.id.email_note_guest_joins, R.id.app_note_guest_joins};
        String[][] keys = {{"email", "low_balance"}, {"push", "low_balance"}, {"email", "low_battery"},
                {"push", "low_battery"}, {"email", "guest_join"}, {"push", "guest_join"}};
        // seeded: email low_balance, guest_join; push low_balance, low_battery
        boolean[] seeded = {true, true, false, true, true, false};
        assertTrue(Harness.waitInTime(() -> Harness.shown(activity, R.id.email_note_out_data), 10000));
        for (int i = 0; i < toggles.length; i++) {
            // On load, each toggle's selected state must match the server's seeded value.
            assertEquals(seeded[i], activity.findViewById(toggles[i]).isSelected());
        }
        for (int i = 0; i < toggles.length; i++) {
            // A final copy of i, because the lambda below cannot capture the changing loop
            // variable.
            final int n = i;
            activity.findViewById(toggles[i]).performClick();
            // The toggle flips as soon as it is clicked. The wait then polls the server until that
            // setting's string equals the flipped boolean, "true" or "false".
            assertEquals(!seeded[i], activity.findViewById(toggles[i]).isSelected());
            assertTrue(Harness.waitInTime(() -> api.notifications().getAsJsonObject(keys[n][0]).get(keys[n][1]).getAsString()
                    .equals(String.valueOf(!seeded[n])), 10000));
        }
    }

    private Bitmap avatar() {
        ImageView image = activity.findViewById(R.id.account_user_image);
        // Returns null until the image view holds a BitmapDrawable, which is why the tests wait on
        // avatar() != null before reading pixels.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private int centre() {
        // The middle pixel, at (width/2, height/2) of the shown bitmap.
        return avatar().getPixel(avatar().getWidth() / 2, avatar().getHeight() / 2);
    }
}
