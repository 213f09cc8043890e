/*
 * Keeps the signed-in user current: the constructor loads the last stored RealmUser into the
 * static currentUser, startUpdating registers on CurrentUserNotifier and starts an RxJava poll,
 * and each fetched User is posted, cached and written back to the "user" Realm. stopUpdating ends
 * the poll and closes the Realm, and static methods let other code read or patch the cached user
 * without an instance.
 */
package com.brameno.android.updaters;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.User;
import com.brameno.android.api.realm.RealmUser;
import com.brameno.android.api.stack.APIClient;
import com.brameno.android.ui.events.ForceUserEvent;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class CurrentUserUpdater {
    private static final String TAG = "CurrentUserUpdater";
    KarmaApplication context;
    public CurrentUserNotifier notifier;

    APIClient apiClient;
    ScheduledExecutorService scheduler;
    RequestQueue requestQueue;
    Subscription userSubscription;
    /**
     * Static, so it outlives any one updater and is shared by every instance.
     */
    private static User currentUser;

    Realm realm;
    RealmConfiguration config;

    public static User getCurrentUser() {
        return currentUser;
    }

    public CurrentUserUpdater(KarmaApplication context) {

        if (requestQueue == null) {

            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        } else {
            requestQueue.cancelAll(TAG);
        }

        this.context = context;
        this.notifier = CurrentUserNotifier.getInstance();
        this.apiClient = KarmaApplication.getApiClient();


        // deleteRealmIfMigrationNeeded makes a schema change wipe the stored user rather than fail
        // to open the file.
        config = new RealmConfiguration.Builder(this.context)
                .name("user")
                .deleteRealmIfMigrationNeeded()
                .build();

        realm = Realm.getInstance(config);

        RealmResults<RealmUser> realmUsers = realm.allObjects(RealmUser.class);
        Log.i(TAG, "Found Realm with size " + realmUsers.size());
        // Only the first stored user is read; startObserving keeps at most one by clearing before
        // each write.
        if (realmUsers.size() > 0) {
            currentUser = new User(realmUsers.first());

        }
        realm.close();
    }

    public void startUpdating() {

        if (isUpdating()) {
            Log.w(TAG, "Attempt to start updating but updater is already updating");
            return;
        }

        // Registering adds produceCurrentUser and forceUser; a repeat registration of the producer
        // makes Otto throw IllegalArgumentException, which is ignored so the cached post and the
        // poll still happen in finally.
        try {
            notifier.subscribe(this);
        } catch (IllegalArgumentException e) {
        } finally {
            if (null != currentUser) {
                notifier.post(currentUser);
            }
            startObserving();
        }

    }

    public void stopUpdating() {
        if (isUpdating()) {
            try {
                notifier.unsubscribe(this);
            } catch (IllegalArgumentException e) {
            } finally {
                // Ends the repeat-and-timer chain, so no further fetch is scheduled.
                userSubscription.unsubscribe();
                apiClient.cancelRequests(TAG);
                realm.close();
            }
        } else {
            Log.w(TAG, "Attempt to stop updating but updater was already stopped");
        }

        scheduler = null;
    }

    @Produce
    public User produceCurrentUser() {
        // Otto calls this when a User subscriber registers; a null result delivers nothing.
        Log.i(TAG, "produce user! " + currentUser);
        return currentUser;
    }

    /**
     * A one-off fetch whose result becomes currentUser and is posted. It leaves the Realm copy
     * unchanged.
     */
    @Subscribe
    public void forceUser(ForceUserEvent event) {
        Log.i(TAG, "Force user update!");
        apiClient.getUserObservable(TAG).subscribe(next -> {
            currentUser = next;
            notifier.post(next);
        });
    }

    /**
     * repeatWhen maps each completion to a 30-second timer whose tick resubscribes; an error
     * instead ends the chain, is logged, and polling stops until startUpdating runs again.
     */
    private void startObserving() {
        // Re-fetch the user 30 seconds after each completed request and persist it
        userSubscription =
                apiClient.getUserObservable(TAG)
                        .repeatWhen(completions -> completions.flatMap(ignore -> Observable.timer(30, TimeUnit.SECONDS)))
                        .subscribe(next -> {
                                    // Otto delivers synchronously, so a handler calling
                                    // getCurrentUser during this post still sees the previous
                                    // user.
                                    notifier.post(next);
                                    currentUser = next;
                                    if (next.getSubscription() != null) SubscriptionNotifier.getInstance().post(next.getSubscription());

                                    realm = Realm.getInstance(config);
                                    realm.beginTransaction();
                                    // Clearing before copying leaves exactly one RealmUser, which
                                    // the constructor reads back on the next launch.
                                    realm.clear(RealmUser.class);
                                    realm.copyToRealm(User.createRealm(next));
                                    realm.commitTransaction();
                                    realm.close();
                                },
                                error -> Log.d(TAG, "Error", error)
                        );
    }

    /**
     * The poll runs while its subscription is subscribed.
     */
    public boolean isUpdating() {
        // After an error or stopUpdating the subscription reports unsubscribed, so startUpdating
        // may begin a fresh poll.
        return userSubscription != null && !userSubscription.isUnsubscribed();
    }

    /**
     * Patches the cached user in place with no post and no Realm write; holders of that same User
     * object see the change.
     */
    public static void setSubscription(com.brameno.android.api.models.Subscription subscription) {
        if (currentUser != null) {
            currentUser.setSubscription(subscription);
        }

    }

    public static void setStoreSubscription(com.brameno.android.api.models.Subscription subscription) {
        if (currentUser != null) {
            currentUser.setStoreSubscription(subscription);
        }

    }

    public void clearRealm() {
        // Stopping first keeps a poll result from rewriting the user just cleared; the static
        // currentUser stays set.
        stopUpdating();
        realm = Realm.getInstance(config);
        realm.beginTransaction();
        realm.clear(RealmUser.class);
        realm.commitTransaction();
        realm.close();
    }
}
