/*
 * Polls the connected-device list: the constructor loads stored RealmDevice rows into the static
 * currentDevices, startUpdating registers on DevicesNotifier and runs task every 30 seconds on a
 * single-thread scheduler, and each result is posted, cached and written to Realm. A
 * ForceDevicesEvent adds an immediate run, and stopUpdating shuts the scheduler down. Running
 * state is tracked only by scheduler being non-null.
 */
package com.brameno.android.updaters;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.Device;
import com.brameno.android.api.realm.RealmDevice;
import com.brameno.android.api.stack.APIClient;
import com.brameno.android.ui.events.ForceDevicesEvent;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DevicesUpdater {
    static final String TAG = DevicesUpdater.class.getSimpleName();
    KarmaApplication context;
    public DevicesNotifier notifier;
    APIClient apiClient;

    static ArrayList<Device> currentDevices;
    ScheduledExecutorService scheduler;
    RequestQueue requestQueue;

    Realm realm;
    RealmConfiguration config;
    /**
     * Each run subscribes to a fresh fetch; on success the list is posted, then cached, then all
     * stored RealmDevice rows are replaced in one transaction. An error is only logged and does
     * not cancel the periodic schedule.
     */
    private Runnable task = new Runnable() {
        public void run() {
            KarmaApplication.getApiClient().getConnectedDevicesObservable(TAG).subscribe(
                    devices -> {
                        notifier.post(devices);
                        currentDevices = devices;

                        realm = Realm.getInstance(config);
                        realm.beginTransaction();
                        realm.clear(RealmDevice.class);
                        for (Device device : devices) {
                            realm.copyToRealm(Device.createRealm(device));
                        }
                        realm.commitTransaction();
                        realm.close();
                    },
                    error -> Log.d(TAG, "Volley Error", error)
            );
        }
    };

    public DevicesUpdater(KarmaApplication context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        } else {
            requestQueue.cancelAll(TAG);
        }

        this.context = context;
        this.notifier = DevicesNotifier.getInstance();
        this.apiClient = KarmaApplication.getApiClient();

        // Same Realm file name as CurrentUserUpdater, so devices and the user share one file, and
        // a schema change deletes both.
        config = new RealmConfiguration.Builder(this.context)
                .name("user")
                .deleteRealmIfMigrationNeeded()
                .build();

        realm = Realm.getInstance(config);

        RealmResults<RealmDevice> realmDevices = realm.allObjects(RealmDevice.class);
        // Copied into a new list, so currentDevices is non-null after construction and empty when
        // nothing is stored; startUpdating then posts it even when empty.
        currentDevices = new ArrayList<>(Device.deviceListFromRealm(realmDevices));
        realm.close();
    }

    public void startUpdating() {
        if (isUpdating()) {
            Log.w(TAG, "Attempt to start updating but updater is already updating");
            return;
        }

        try {
            notifier.subscribe(this);
        } catch (IllegalArgumentException e) {
        } finally {
            if (null != currentDevices) {
                notifier.post(currentDevices);
            }

            if (scheduler == null) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduleNextRequest();
            }
        }

    }

    public void stopUpdating() {
        if (isUpdating()) {
            try {
                notifier.unsubscribe(this);
            } catch (IllegalArgumentException e) {
            } finally {
                // shutdownNow interrupts a running task and drops pending periodic and forced
                // runs.
                scheduler.shutdownNow();
                apiClient.cancelRequests(TAG);
            }
        } else {
            Log.w(TAG, "Attempt to stop updating but updater was already stopped");
        }

        scheduler = null;
    }

    @Produce
    public ArrayList<Device> produceCurrentDevices() {
        return currentDevices;
    }

    @Subscribe
    public void forceDevices(ForceDevicesEvent event) {
        // The scheduler is single-threaded, so the forced run waits behind any task already
        // running; the event is ignored while stopped.
        if (scheduler != null) {
            scheduler.schedule(task, 0, TimeUnit.SECONDS);
        }
    }

    public boolean isUpdating() {
        return scheduler != null;
    }

    private void scheduleNextRequest() {
        if (isUpdating()) {
            // The first run is immediate, then every 30 seconds start to start; a run that
            // overruns delays the next rather than overlapping it.
            scheduler.scheduleAtFixedRate(task, 0, 30, TimeUnit.SECONDS);
        }
    }
}
