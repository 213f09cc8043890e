/*
 * Runs the main screen: a header with usage, account and store buttons above one card container
 * (R.id.card_fragment) that holds LayerFragments. A list of tag strings from the superclass tracks
 * what the container shows. Each card is tagged and pushed under its simple class name, and
 * dismiss and remove take the top entry off. The list is saved to and restored from the
 * instance-state bundle, and written to default SharedPreferences in onDestroy. From onResume to
 * onPause the activity takes User, Subscription, ViewEvent and SignoutEvent posts through its
 * @Subscribe methods, runs the user and device updaters, and listens for connectivity changes.
 * onCreate sends a user whose session cannot authenticate to LoginActivity.
 */
package com.brameno.android.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Subscribe;
import com.brameno.android.BalanceFormatter;
import com.brameno.android.KarmaApplication;
import com.brameno.android.R;
import com.brameno.android.api.auth.Session;
import com.brameno.android.api.auth.SessionManager;
import com.brameno.android.api.models.Subscription;
import com.brameno.android.api.models.User;
import com.brameno.android.gcm.RegisterForGCM;
import com.brameno.android.presenter.ChangeNetworkNamePresenter;
import com.brameno.android.presenter.EditBillingInfoPresenter;
import com.brameno.android.presenter.PremiumOnboardingPresenter;
import com.brameno.android.presenter.PremiumSwitchingPresenter;
import com.brameno.android.presenter.ReceiptModalPresenter;
import com.brameno.android.presenter.SSIDPopupPresenter;
import com.brameno.android.presenter.SetCustomSSIDPresenter;
import com.brameno.android.presenter.SetPassphrasePresenter;
import com.brameno.android.presenter.SwitchingPresenter;
import com.brameno.android.ui.ViewAnimatorUtil;
import com.brameno.android.ui.events.ActivityEvent;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ForceUserEvent;
import com.brameno.android.ui.events.NoInternetEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.SignoutEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.fragments.AccountFragmentMVP;
import com.brameno.android.ui.fragments.ChangeNetworkNameFragment;
import com.brameno.android.ui.fragments.ChangePasswordFragmentMVP;
import com.brameno.android.ui.fragments.DeviceListFragmentMVP;
import com.brameno.android.ui.fragments.EditBillingInfoMVP;
import com.brameno.android.ui.fragments.EditPaymentMVP;
import com.brameno.android.ui.fragments.EditProfileFragmentMVP;
import com.brameno.android.ui.fragments.GuestListFragmentMVP;
import com.brameno.android.ui.fragments.IntroBoostMVP;
import com.brameno.android.ui.fragments.LayerFragment;
import com.brameno.android.ui.fragments.PremiumOnboardingFragment;
import com.brameno.android.ui.fragments.PremiumSwitchingFragment;
import com.brameno.android.ui.fragments.PrivateViewFragment;
import com.brameno.android.ui.fragments.ReceiptModalFragment;
import com.brameno.android.ui.fragments.ReferralFragmentMVP;
import com.brameno.android.ui.fragments.RefuelStoreLiteMVP;
import com.brameno.android.ui.fragments.SSIDPopupFragmentMVP;
import com.brameno.android.ui.fragments.SetCustomSSIDModalFragment;
import com.brameno.android.ui.fragments.SetPassphraseFragment;
import com.brameno.android.ui.fragments.StoreFragmentMVP;
import com.brameno.android.ui.fragments.StoreSelectFragment;
import com.brameno.android.ui.fragments.SwitchingFragmentMVP;
import com.brameno.android.ui.fragments.TrySubFragment;
import com.brameno.android.ui.fragments.UsageFragmentMVP;
import com.brameno.android.ui.view.SentimentNotificationView;
import com.brameno.android.updaters.ActivityNotifier;
import com.brameno.android.updaters.CurrentUserNotifier;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.DevicesUpdater;
import com.brameno.android.updaters.DismissNotifier;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.SignoutNotifier;
import com.brameno.android.updaters.SubscriptionNotifier;
import com.brameno.android.updaters.ViewChangeNotifier;

import io.realm.RealmConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The dismissCardFragment and removeCardFragment overrides are the two ways back from a card, and
 * onBackPressed chooses between them.
 */
public class DesktopActivity extends CardSwitchActivity {
    private static final String TAG = DesktopActivity.class.getSimpleName();

    /**
     * The notifiers are singletons from getInstance(); onResume subscribes this activity to them
     * and onPause unsubscribes it.
     */
    private CurrentUserNotifier userNotifier;
    private ViewChangeNotifier viewChangeNotifier;
    private DismissNotifier dismissNotifier;

    /**
     * Built per activity in onCreate, started in both onCreate and onResume, and stopped in
     * onPause.
     */
    private CurrentUserUpdater userUpdater;
    private DevicesUpdater devicesUpdater;
    private SignoutNotifier signoutNotifier;
    private SentimentNotificationView sentimentNotificationView;

    /**
     * Created once in onCreate and reused, so every dismissCardFragment puts this same instance
     * back in the container.
     */
    private DeviceListFragmentMVP deviceListFragment;
    private ImageView storeButton;
    private ImageView accountButton;

    private View usageButton;
    private TextView usageNumbers;
    /**
     * The card most recently put in the container, which onBackPressed reads to choose how to go
     * back; it can be null after a restore whose top tag matches no fragment.
     */
    private LayerFragment currentFragment;

    /**
     * Holds the last image loaded by onActivityResult or decodeFile.
     */
    Bitmap bitmap;

    private View desktopHeader;
    private View blocker;
    /**
     * Set by updateUserEvent, saved as the "user" parcelable in onSaveInstanceState and read back
     * in onCreate.
     */
    private User currentUser;

    @Override
    public void onBackPressed() {
        // A visible sentiment view takes the back press first. After that, the device list leaves
        // through the superclass, a stacked card is popped to show the one beneath it, and any
        // other card, including a null current card, is replaced by the device list.
        if (sentimentNotificationView.isVisible()) {
            sentimentNotificationView.callOnClick();
        } else if (this.currentFragment instanceof DeviceListFragmentMVP) {
            super.onBackPressed();
        } else if (this.currentFragment != null && this.currentFragment.isStacked()) {
            removeCardFragment(true);
            Log.i(TAG, "Removed");
        } else {
            dismissCardFragment(true);
            Log.i(TAG, "Dismissed");
        }
    }

    @Override
    public KarmaApplication getApplicationContext() {
        // Narrows the return type so the updaters built in onCreate get the application subclass
        // without a cast.
        return (KarmaApplication) super.getApplicationContext();
    }

    View.OnClickListener desktopButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the listeners on all three header buttons so a second tap cannot start
            // another transaction while a card is opening; dismissCardFragment attaches them
            // again.
            usageButton.setOnClickListener(null);
            accountButton.setOnClickListener(null);
            storeButton.setOnClickListener(null);

            ViewAnimatorUtil.getToGoneAnimator(desktopHeader).start();

            // The top entry is replaced rather than pushed, because the new card replaces the
            // container contents; for example [DeviceListFragmentMVP] becomes [UsageFragmentMVP].
            String toUpdate = getFragmentStack().remove(getLastIndex());

            // This listener is attached only to these three buttons in this class, so one branch
            // assigns currentFragment and locks the screen to portrait.
            if (v.getId() == usageButton.getId()) {
                currentFragment = new UsageFragmentMVP();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (v.getId() == accountButton.getId()) {
                currentFragment = new AccountFragmentMVP();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (v.getId() == storeButton.getId()) {
                currentFragment = new StoreSelectFragment();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // The simple class name serves as both the fragment tag and the stack entry, so
            // findFragmentByTag can later resolve any stack entry.
            String name = currentFragment.getClass().getSimpleName();

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.exit_down_out)
                    .replace(R.id.card_fragment, currentFragment, name)
                    .commit();
            getFragmentStack().add(name);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null unless a saved bundle holds a tag list; below, it separates a fresh start
        // from a restore.
        ArrayList<String> set = null;

        // In this branch no views, notifiers or updaters are set up. finish() makes isFinishing()
        // true, so the Play Services check at the end is skipped too.
        if (!Session.getCurrentSession().canAuthenticate()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            if (savedInstanceState != null) {
                // restore the user and the fragment stack from the bundle
                currentUser = savedInstanceState.getParcelable("user");
                set = savedInstanceState.getStringArrayList("fragment_tag_list");
                if (set == null) {
                    Log.i(TAG, "set is nulL!");
                }
            } else if (getIntent().getParcelableExtra("user") != null) {
                currentUser = getIntent().getParcelableExtra("user");
            }

            if (getActionBar() != null) getActionBar().hide();

            setContentView(R.layout.activity_desktop);

            blocker = findViewById(R.id.blocker);

            usageButton = findViewById(R.id.desktop_usage_button);
            accountButton = (ImageView) findViewById(R.id.desktop_account_button);
            storeButton = (ImageView) findViewById(R.id.desktop_store_button);
            usageNumbers = (TextView) findViewById(R.id.usage_number);
            desktopHeader = (RelativeLayout) findViewById(R.id.desktop_header);

            accountButton.setOnClickListener(desktopButtonClick);
            usageButton.setOnClickListener(desktopButtonClick);
            storeButton.setOnClickListener(desktopButtonClick);

            userUpdater = new CurrentUserUpdater(getApplicationContext());
            devicesUpdater = new DevicesUpdater(getApplicationContext());

            userNotifier = CurrentUserNotifier.getInstance();
            dismissNotifier = DismissNotifier.getInstance();
            signoutNotifier = SignoutNotifier.getInstance();
            viewChangeNotifier = ViewChangeNotifier.getInstance();

            deviceListFragment = new DeviceListFragmentMVP();

            sentimentNotificationView = (SentimentNotificationView) findViewById(R.id.sentiment_notification_view);
            sentimentNotificationView.setVisibility(View.GONE);

            // A StoreSelectFragment already in the container leaves the tag stack untouched.
            if (findViewById(R.id.card_fragment) != null) {
                if (!(getFragmentManager().findFragmentById(R.id.card_fragment) instanceof StoreSelectFragment)) {
                    //IF WE RESTORED THE ACTIVITY, RESTORE THE FRAGMENT STACK

                    LayerFragment layer = (LayerFragment) getFragmentManager().findFragmentById(R.id.card_fragment);
                    // A fresh start with no card and no saved list: an int extra "fragment" of 1
                    // opens store select, and any other value, including a missing extra (default
                    // 0), opens the device list.
                    if (layer == null && set == null) {
                        Log.i(TAG, "layer null!");
                        String name = "";
                        switch (getIntent().getIntExtra("fragment", 0)) {
                            case 1:
                                currentFragment = new StoreSelectFragment();
                                name = currentFragment.getClass().getSimpleName();
                                break;
                            default:
                                currentFragment = deviceListFragment;
                                name = currentFragment.getClass().getSimpleName();
                        }

                        // The exit animation is the wait animator, since no earlier card is
                        // leaving.
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.wait)
                                .replace(R.id.card_fragment, currentFragment, currentFragment.getClass().getSimpleName())
                                .commit();

                        getFragmentStack().add(name);
                    } else if (set != null) {
                        Log.i(TAG, "Set Fragment Stack");

                        setFragmentStack(set);

                        currentFragment = (LayerFragment) getFragmentManager().findFragmentByTag(getFragmentStack().get(getLastIndex()));
                        if (currentFragment == null) {
                            Log.i(TAG, "current is nulL!");
                        }
                    } else {
                        // A card survived in the container but no list was saved, so the stack
                        // starts over with that card's name alone.
                        currentFragment = layer;
                        String name = currentFragment.getClass().getSimpleName();

                        getFragmentStack().add(name);
                    }
                }
            }

            // Fills the usage text at once from the parcelled user instead of waiting for the
            // updater's first post.
            if (currentUser != null) {
                updateUserEvent(currentUser);
            }

            userUpdater.startUpdating();
            devicesUpdater.startUpdating();
        }

        // Check device for Play Services APK.
        if (!isFinishing()) {
            // GCM registration runs only when Play Services reports SUCCESS.
            if (checkPlayServices()) {
                RegisterForGCM.perform(this, GoogleCloudMessaging.getInstance(this));
            } else {
                Log.d(TAG, "No valid Google Play Services APK found.");
            }
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Every result other than SUCCESS gives false, and no resolution dialog is offered.
        return result == ConnectionResult.SUCCESS;
    }


    @Override
    protected void onResume() {
        super.onResume();
        KarmaApplication.activityResumed();
        // Each subscribe here has a matching unsubscribe in onPause, so bus events reach this
        // activity only while it is resumed.
        userNotifier.subscribe(this);
        viewChangeNotifier.subscribe(this);
        signoutNotifier.subscribe(this);
        dismissNotifier.subscribe(this);
        SubscriptionNotifier.getInstance().subscribe(this);
        userUpdater.startUpdating();
        devicesUpdater.startUpdating();

        // An ActivityEvent is posted both here and in onPause.
        ActivityNotifier.getInstance().post(new ActivityEvent());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every resume and unregistered in onPause, so the receiver is never
        // registered twice.
        registerReceiver(connectionStateMonitor, intentFilter);
    }

    @Subscribe
    public void updateSubscription(Subscription subscription) {
        // A missing plan, a codeless plan or "neverstop_50" shows the account balance. Other plans show
        // the cap minus cycle usage. For example, a cap of 5000 with 1200 used passes 3800 to the
        // formatter.
        if (subscription != null && subscription.getPlan() != null && subscription.getPlan().getCode() != null && !subscription.getPlan().getCode().equals("neverstop_50")) {
            usageNumbers.setText(BalanceFormatter.formatBalance(subscription.getDataCap() - subscription.getBillingCycleUsage()));
        } else {
            // This branch reads the balance from the user that CurrentUserUpdater holds, not from
            // the subscription, which may be null here.
            usageNumbers.setText(BalanceFormatter.formatBalance(CurrentUserUpdater.getCurrentUser().getBalance()));
        }

        // Stored even when null, after the text is updated.
        CurrentUserUpdater.setSubscription(subscription);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Does the same stack restore as onCreate, from the same "fragment_tag_list" key, and then
        // finds the current card again by its top tag.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getStringArrayList("fragment_tag_list") != null) {
                ArrayList<String> set = savedInstanceState.getStringArrayList("fragment_tag_list");
                setFragmentStack(set);
                currentFragment = (LayerFragment) getFragmentManager().findFragmentByTag(
                        getFragmentStack().get(getLastIndex()));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the stack as "array_size" plus "array_0" to "array_{n-1}"; for example
        // [DeviceListFragmentMVP, EditPaymentMVP] stores array_size=2, array_0 and array_1.
        // commit() writes synchronously.
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt("array_size", getFragmentStack().size());
        for (int i = 0; i < getFragmentStack().size(); i++) {
            edit.putString("array_" + i, getFragmentStack().get(i));
        }

        edit.commit();

    }

    @Subscribe
    public void updateUserEvent(User user) {
        // A null user is ignored, so the previous user and text stay in place.
        if (user != null) {
            // Any non-null plan code here shows the cap minus cycle usage, with no "neverstop_50"
            // test as in updateSubscription; for example a cap of 2048 with 512 used shows the
            // formatted 1536.
            if (user.getSubscription() != null && user.getSubscription().getPlan() != null &&
                    user.getSubscription().getPlan().getCode() != null) {
                usageNumbers.setText(BalanceFormatter.formatBalance(user.getSubscription().getDataCap() - user.getSubscription().getBillingCycleUsage()));
            } else {
                usageNumbers.setText(BalanceFormatter.formatBalance(user.getBalance()));
            }
            currentUser = user;
        }
    }

    @Override
    public void dismissCardFragment(boolean animate) {
        // Always returns to the device list by replace(), which removes every fragment added to
        // the container, stacked ones included.
        String tag = deviceListFragment.getClass().getSimpleName();
        // animate only selects the exit animation: exit_down_out, or the wait animator.
        if (animate) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.exit_down_out)
                    .replace(R.id.card_fragment, deviceListFragment, tag)
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.wait)
                    .replace(R.id.card_fragment, deviceListFragment, tag)
                    .commit();
        }

        // Only the top entry is swapped for the device-list tag, and entries beneath it stay; for
        // example [AccountFragmentMVP] becomes [DeviceListFragmentMVP].
        String toUpdate = getFragmentStack().remove(getLastIndex());
        getFragmentStack().add(tag);
        currentFragment = deviceListFragment;

        // Turns back on the header buttons that desktopButtonClick turned off.
        accountButton.setOnClickListener(desktopButtonClick);
        usageButton.setOnClickListener(desktopButtonClick);
        storeButton.setOnClickListener(desktopButtonClick);

        ViewAnimatorUtil.getToVisibleAnimator(desktopHeader).start();
        // Releases the portrait lock set when a header card opened.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void removeCardFragment(boolean animate) {
        // The container's current fragment is the card being popped; onBackPressed calls this only
        // when currentFragment reports isStacked().
        LayerFragment layer = (LayerFragment) getFragmentManager().findFragmentById(R.id.card_fragment);
        // The event carries the index of the entry being popped, taken before the stack shrinks; a
        // stack of 3 gives index 2.
        dismissNotifier.post(new DismissEvent(getFragmentStack().size() - 1));

        String tag = layer.getClass().getSimpleName();
        if (animate) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.exit_down_out)
                    .remove(layer)
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.wait)
                    .remove(layer)
                    .commit();
        }
        // After the pop, the new top tag must match a fragment still in the manager, or the log
        // line below fails on a null currentFragment.
        getFragmentStack().remove(getLastIndex());
        currentFragment = (LayerFragment) getFragmentManager().findFragmentByTag(getFragmentStack().get(getLastIndex()));
        Log.i(TAG, "CURRENT NOW: " + currentFragment.getClass().getSimpleName() + getFragmentStack().size());
    }


    @Subscribe
    public void viewChangeEvent(ViewEvent eventView) {
        // Stays null for a view code that no case matches, and then nothing is shown or pushed.
        LayerFragment fragment = null;

        switch (eventView.getView()) {
            case ViewEvent.EDIT_PROFILE:
                fragment = new EditProfileFragmentMVP();
                break;
            case ViewEvent.CHANGE_PASSWORD:
                fragment = new ChangePasswordFragmentMVP();
                break;
            case ViewEvent.GUEST_LIST:
                fragment = new GuestListFragmentMVP();
                break;
            case ViewEvent.FREE_DATA:
                fragment = new ReferralFragmentMVP();
                break;
            case ViewEvent.SSID_POPUP:
                fragment = new SSIDPopupFragmentMVP();
                // Each presenter singleton gets the event's bundle before the transaction commits,
                // so the data is in place when the fragment starts.
                SSIDPopupPresenter.getInstance().setIntentBundle(eventView.getBundle());
                break;
            case ViewEvent.EDIT_BILLING:
                fragment = new EditBillingInfoMVP();
                EditBillingInfoPresenter.getInstance().setIntentBundle(eventView.getBundle());
                break;
            case ViewEvent.SWITCHING:
                fragment = new SwitchingFragmentMVP();
                SwitchingPresenter.getInstance().setIntentBundle(eventView.getBundle());
                break;
            case ViewEvent.REFUEL_STORE:
                fragment = new RefuelStoreLiteMVP();
                break;
            case ViewEvent.EDIT_PAYMENT:
                // Ignored while an EditPaymentMVP is already current, which avoids a second copy
                // and a duplicate stack entry.
                if (!(currentFragment instanceof EditPaymentMVP)) {
                    fragment = new EditPaymentMVP();
                }
                break;
            case ViewEvent.INTRO_PULSE:
                fragment = new IntroBoostMVP();
                break;
            case ViewEvent.TRY_SUB:
                fragment = new TrySubFragment();
                break;
            case ViewEvent.STORE:
                // A stacked store card whose type is parsed from the bundle's "store_type" string,
                // so this event needs a non-null bundle.
                fragment = new StoreFragmentMVP();
                ((StoreFragmentMVP) fragment).setStacked(true);
                ((StoreFragmentMVP) fragment).setType(StoreFragmentMVP.StoreType.fromString(eventView.getBundle().getString("store_type")));
                break;
            case ViewEvent.PRIVATE_MODE:
                fragment = new PrivateViewFragment();
                break;
            case ViewEvent.SET_PASSPHRASE:
                fragment = new SetPassphraseFragment();
                SetPassphrasePresenter.getInstance().setIntentBundle(eventView.getBundle());
                break;
            case ViewEvent.ONBOARDING:
                fragment = new PremiumOnboardingFragment();
                PremiumOnboardingPresenter.getInstance().setIntentBundle(eventView.getBundle());
                break;
            case ViewEvent.CHANGE_NETWORK_NAME:
                fragment = new ChangeNetworkNameFragment();
                ChangeNetworkNamePresenter.getInstance().setIntentBundle(eventView.getBundle());
                break;
            case ViewEvent.CHANGE_SSID_MODAL:
                fragment = new SetCustomSSIDModalFragment();
                SetCustomSSIDPresenter.getInstance().setIntentBundle(eventView.getBundle());
                break;
            case ViewEvent.STORE_SELECT:
                fragment = new StoreSelectFragment();
                break;
            case ViewEvent.PREMIUM_SWITCHING:
                fragment = new PremiumSwitchingFragment();
                PremiumSwitchingPresenter.getInstance().setIntentBundle(eventView.getBundle());
                break;
            case ViewEvent.ACCOUNTING:
                // The accounting card opened here is stacked, unlike the one opened from the
                // header button.
                fragment = new AccountFragmentMVP();
                ((AccountFragmentMVP) fragment).setStacked(true);
                break;
            case ViewEvent.RECEIPT_MODAL:
                fragment = new ReceiptModalFragment();
                ReceiptModalPresenter.getInstance().setIntentBundle(eventView.getBundle());
                break;
        }


        if (fragment != null) {
            currentFragment = fragment;
            // A stacked card is added on top, so the card beneath stays in the container for
            // removeCardFragment to reveal; any other card replaces everything in the container.
            if (fragment.isStacked()) {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.wait)
                        .add(R.id.card_fragment, fragment, fragment.getClass().getSimpleName())
                        .commit();
            } else {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.enter_up_in_delayed, R.animator.wait)
                        .replace(R.id.card_fragment, fragment, fragment.getClass().getSimpleName())
                        .commit();
            }

            // The tag is pushed in both cases, so the stack grows by one entry for each card shown
            // here.
            getFragmentStack().add(fragment.getClass().getSimpleName());
        }
    }

    @Override
    protected void onPause() {
        KarmaApplication.activityPaused();
        // Cancels pending API requests tagged with TAG, including an avatar upload started in
        // onActivityResult.
        KarmaApplication.getApiClient().cancelRequests(TAG);
        userNotifier.unsubscribe(this);
        signoutNotifier.unsubscribe(this);
        dismissNotifier.unsubscribe(this);
        viewChangeNotifier.unsubscribe(this);
        SubscriptionNotifier.getInstance().unsubscribe(this);
        userUpdater.stopUpdating();
        devicesUpdater.stopUpdating();
        unregisterReceiver(connectionStateMonitor);

        ActivityNotifier.getInstance().post(new ActivityEvent());

        // Everything started in onResume is undone here before the superclass pauses.
        super.onPause();
    }

    @Subscribe
    public void onSignout(SignoutEvent event) {
        RealmConfiguration config = new RealmConfiguration.Builder(getApplicationContext())
                .name("user")
                .deleteRealmIfMigrationNeeded()
                .build();

        // Clears the stored user data and the session, then finishes without starting another
        // activity.
        userUpdater.clearRealm();
        new SessionManager(this).destroyCurrentSession();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 108 that is OK and carries data is treated as a picked image.
        if (requestCode == 108 && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            ImageView userPic = (ImageView) findViewById(R.id.account_user_image);
            final ProgressBar pb = (ProgressBar) findViewById(R.id.avatar_loading);
            // The avatar views are looked up in the whole activity and exist only while the card
            // holding them is shown, so each use is null-checked.
            if (userPic != null && pb != null) {
                userPic.setBackgroundColor(getResources().getColor(R.color.karma_smoke));
                pb.setVisibility(View.VISIBLE);
            }

            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                // A null bitmap from the resolver is handled as the same failure as a read error:
                // notice, hide the spinner and stop.
                if (bitmap == null) throw new IOException("Not a picture: " + selectedImage);
            } catch (IOException e) {
                Log.e(TAG, "Error", e);
                Notifier.getInstance().post(new NotificationEvent("Your avatar was not changed.", NotificationEvent.NEGATIVE));
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
                return;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The full-size bitmap is compressed to JPEG at quality 100 and Base64-encoded with
            // DEFAULT flags, which insert line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] byteArray = bos.toByteArray();
            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
            // The uploaded name is "android-avatar-" plus the URI's last path segment plus
            // ".jpeg". On success a ForceUserEvent on the user notifier asks for fresh user data.
            KarmaApplication.getApiClient().getChangeAvatarObservable("android-avatar-" + selectedImage.getLastPathSegment() + ".jpeg", encodedImage, TAG).subscribe(avatar -> {
                Notifier.getInstance().post(new NotificationEvent("Success. Avatar changed.", NotificationEvent.POSITIVE));
                CurrentUserNotifier.getInstance().post(new ForceUserEvent());
                Log.i(TAG, "Success!");
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
            }, error -> {
                Notifier.getInstance().post(new NotificationEvent("Your avatar was not changed.", NotificationEvent.NEGATIVE));
                Log.e(TAG, "Errored!", error);
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
            });
        } else if (requestCode == 108 && resultCode != Activity.RESULT_CANCELED) {
            Notifier.getInstance().post(new NotificationEvent("Your avatar was not changed.", NotificationEvent.NEGATIVE));
            Log.i(TAG, "Error other!");
        }

    }

    public void decodeFile(String path) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns
        // null.
        bitmap = BitmapFactory.decodeFile(path, o);

        // The new size we want to scale to
        final int REQUIRED_SIZE = 1024;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        // Halves both sides until each is under 1024; for example 3000x2000 becomes 1500x1000
        // (scale 2) and then 750x500 (scale 4). If the bounds decode fails, outWidth is -1 and
        // scale stays 1.
        int scale = 1;
        while (true) {
            if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE)
                break;
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // inSampleSize decodes at 1/scale of each dimension, so the 3000x2000 example loads at
        // about 750x500.
        bitmap = BitmapFactory.decodeFile(path, o2);
    }

    private final BroadcastReceiver connectionStateMonitor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts are acted on; onResume registers the receiver for that
            // one action.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                checkInternetConnectivity();
            }
        }
    };

    private void checkInternetConnectivity() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True when no network is active or the active one is neither connected nor connecting.
        final boolean isNotConnected = activeNetwork == null || !activeNetwork.isConnectedOrConnecting();

        // Posted on every change, so a reconnect also posts an event, carrying false.
        Notifier.getInstance().post(new NoInternetEvent(isNotConnected));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that onCreate and onRestoreInstanceState read; currentUser
        // may be null here.
        outState.putStringArrayList("fragment_tag_list", getFragmentStack());
        outState.putParcelable("user", currentUser);

        // Read back from the bundle only to log a missing list.
        ArrayList<String> set = outState.getStringArrayList("fragment_tag_list");
        if (set == null) {
            Log.i(TAG, "set is null");
        }

        Log.i(TAG, "Saved");
        super.onSaveInstanceState(outState);
    }
}
