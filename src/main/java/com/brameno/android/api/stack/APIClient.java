/*
 * Wraps a JSON REST API behind RxJava Observables, using three methods for each API call. A public
 * get…Observable method defers to a package-level build…Observable method, subscribes on a new
 * thread and delivers on the main thread. The build method calls a private …Future method, which
 * creates a Volley request, adds it to the shared queue and returns a RequestFuture; the build
 * method then blocks on that future and maps the named JSON key into a model with the configured
 * Gson. All instances share one static RequestQueue, one static Session whose access token goes
 * into each request's Authorization header, and one static LocalBroadcastManager. A 401 on
 * requests that route network errors through handleNetworkError stops the whole queue, invalidates
 * the session and re-adds the request once a session-valid broadcast arrives. The queue is created
 * and started by the first constructor call, so an instance must exist before any request method
 * runs.
 */
package com.brameno.android.api.stack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.brameno.android.BuildConfig;
import com.brameno.android.api.auth.Session;
import com.brameno.android.api.models.Avatar;
import com.brameno.android.api.models.BillingAddress;
import com.brameno.android.api.models.Device;
import com.brameno.android.api.models.DeviceToken;
import com.brameno.android.api.models.Guest;
import com.brameno.android.api.models.GuestConnection;
import com.brameno.android.api.models.NotificationSettings;
import com.brameno.android.api.models.Order;
import com.brameno.android.api.models.OrderState;
import com.brameno.android.api.models.PasswordMessage;
import com.brameno.android.api.models.PaymentOption;
import com.brameno.android.api.models.Product;
import com.brameno.android.api.models.Referral;
import com.brameno.android.api.models.Subscription;
import com.brameno.android.api.models.UsageEntry;
import com.brameno.android.api.models.User;
import com.brameno.android.api.models.UserLite;
import com.brameno.android.enums.CreditCard;
import com.brameno.android.enums.PaymentType;
import com.brameno.android.enums.ProductType;
import com.brameno.android.enums.SSIDOption;
import com.brameno.android.enums.SubscriptionStatus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Instances are thin wrappers around process-wide static state. Constructing one replaces the
 * static session and broadcast manager for every instance, while the request queue and its disk
 * cache are built only on the first construction and reused afterwards.
 */
public class APIClient {

	private static final String TAG = APIClient.class.getSimpleName();
    /**
     * Shared by every instance. It is created and started once in the constructor, then stopped
     * and restarted by the 401 retry path, so requests added while it is stopped wait until a
     * valid session is announced.
     */
    private static RequestQueue requestQueue = null;
    /**
     * Holds the application context rather than the caller's, so the client does not keep a
     * short-lived screen alive; it is used here only to locate the cache directory.
     */
    private final Context context;
    /**
     * Endpoint paths are relative to BuildConfig.API_ENDPOINT and joined with
     * Uri.withAppendedPath, which appends them as already-encoded text. The slashes in
     * multi-segment paths are therefore kept, and values substituted into %s placeholders are
     * inserted without escaping.
     */
    private static final String UserEndpoint = "me";
    private static final String AvatarEndpoint = "avatar";
    private static final String PasswordResetEndpoint = "reset_password";
    private static final String SSIDEndpoint = "ssid_options";
    private static final String CreditCardEndpoint = "credit_card";
    private static final String ChangePasswordEndpoint = "change_password";
    /**
     * The %s receives a comma-joined list of guest session ids, e.g. {"a", "b"} gives guests/a,b.
     */
    private static final String GuestSessionEndpoint = "guests/%s";
    private static final String DevicesEndpoint = "devices";
    /**
     * The %s is the device UUID; a GET here returns the device together with its SSID options.
     */
    private static final String DeviceSSIDOptionsEndpoint = "ssid_options/%s";
    private static final String PrivateModeEndpoint = "private_mode";
    private static final String SubscriptionEndpoint = "subscription";
    private static final String BillingAddressEndpoint = "billing_address";
    private static final String ReferralEndpoint = "referrals";
    /**
     * For these three device commands the %s is a device id; each is sent as a bodiless POST, and
     * the raw response text is returned.
     */
    private static final String ShutdownEndpoint = "devices/%s/shutdown";
    private static final String SleepEndpoint = "devices/%s/sleep";
    private static final String RestartEndpoint = "devices/%s/reboot";
    private static final String RequestOrderEndpoint = "orders";
    /**
     * The %s is the order UUID; the check-order call polls this path with caching turned off.
     */
    private static final String CheckOrderEndpoint = "orders/%s/state";
    private static final String GuestConnectionsEndpoint = "shared_connections";
    private static final String ProductsEndpoint = "products";
    private static final String SubscriptionProductsEndpoint = "products/subscription";
    private static final String StoreSubscriptionProductsEndpoint = "products/store-subscriptions";
    private static final String NotificationSettingsEndpoint = "notifications/settings";
    private static final String DeviceTokenEndpoint = "notifications/device_tokens";
    /**
     * Both reading and saving notification settings use this path, with GET and PUT respectively,
     * and in both directions the settings object is nested under a "notifications" key.
     */
    private static final String NotificationSetsEndpoint = "notifications";
    /**
     * Here the %s is a plan code, while the subscription paths that follow take a subscription id.
     */
    private static final String DowngradeSubscriptionEndpoint = "subscriptions/downgrade/%s";
    private static final String UnsubscribeSubscriptionEndpoint = "subscriptions/%s/unsubscribe";
    private static final String UnsubscribeStoreSubscriptionEndpoint = "store/subscriptions/%s/unsubscribe";
    private static final String CancelUnsubscribeSubscriptionEndpoint = "subscriptions/%s/cancel_unsubscribe";
    private static final String CancelUnsubscribeStoreSubscriptionEndpoint = "store/subscriptions/%s/cancel_unsubscribe";
    private static final String CancelDowngradeSubscriptionEndpoint = "subscriptions/%s/cancel_downgrade";
    private static final String UsageEndpoint = "usage";

    /**
     * DateDeserializer tries these patterns in this order: first a full timestamp with
     * milliseconds and a numeric zone offset, then a date alone. The first pattern that parses
     * wins, so a plain date string fails the first pattern and is read by the second as midnight
     * in the default time zone.
     */
    private static final String[] DATE_FORMATS = new String[] {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd"
    };

    /**
     * Because this is static, the access token read while building headers comes from whichever
     * session was set last by a constructor, setSession or the retry receiver, no matter which
     * instance issued the request.
     */
    private static Session session;
    /**
     * Models are read and written with snake_case JSON names under the lower-case-with-underscores
     * policy, e.g. a field accessToken maps to access_token.
     */
    private final Gson gson;
    /**
     * Assigned only by the constructor call that builds the shared queue.
     */
    Cache cache;
    /**
     * Static so that the static retry helper can register its receiver with it; each construction
     * overwrites it.
     */
    static LocalBroadcastManager broadcastManager;

	public APIClient(Context context, final Session session) {
        this.context = context.getApplicationContext();

        broadcastManager = LocalBroadcastManager.getInstance(context);

        // This also replaces the session seen by every existing instance, because the field is
        // static.
        APIClient.session = session;
		/* Bootstrap a Queue with DiskCache and HurlStack Network */
        if (requestQueue == null) {
            try {
                // Allows 1024 * 1024 * 10 = 10,485,760 bytes of disk cache in the app's cache
                // directory. A failure here is only logged, and construction continues.
                cache = new DiskBasedCache(getContext().getCacheDir(), 1024 * 1024 * 10);
            } catch (Exception ex) {
                Log.e(TAG, "Exception", ex);
            }
            // BasicNetwork runs each request through HurlStack, which performs it with
            // HttpURLConnection.
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // Starts the cache and network dispatcher threads; requests added before this call
            // would sit in the queue without running.
            requestQueue.start();
        }

        gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .disableHtmlEscaping()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeAdapter(CreditCard.class, new CreditCardDeserializer())
                .registerTypeAdapter(PaymentType.class, new PaymentTypeDeserializer())
                .registerTypeAdapter(SubscriptionStatus.class, new SubscriptionStatusDeserializer())
                .registerTypeAdapter(ProductType.class, new ProductTypeDeserializer())
                .registerTypeAdapter(SSIDOption.class, new SSIDOptionSerialDeserializer())
                .create();
	}

    /**
     * Lets callers read and write models with the same naming policy and type adapters that the
     * requests use.
     */
    public Gson getGson() {
        return gson;
    }

    /**
     * Pauses the whole shared queue after a 401 and re-adds this one request once a
     * "com.brameno.android.SESSION_VALID" local broadcast arrives. Each 401 registers its own
     * one-shot receiver, so several failed requests are each re-added once.
     */
    private static void waitForValidSessionAndRetry(final Request request) {
        // Runs on a Volley network dispatcher thread, from inside parseNetworkError, before the
        // error is handed on to the request's listener.
        Log.d(TAG, "Waiting for valid session… " + request.getUrl());
        // Stopping the queue halts its dispatcher threads, so no further request is dispatched
        // with the rejected token. Requests already queued, or added later, stay queued until
        // start is called again.
        requestQueue.stop();

        // A new anonymous receiver is created for each 401, and it stays registered until the
        // first matching broadcast arrives.
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first makes the receiver one-shot, so a later session-valid
                // broadcast cannot re-add this request a second time.
                broadcastManager.unregisterReceiver(this);

                // Refreshes the shared static session, so the re-added request's headers, which
                // are built when it is dispatched, carry the new access token.
                session = Session.getCurrentSession();

                Log.d(TAG, "Retrying " + methodAsString(request.getMethod()) + " " + request.getUrl());

                // Re-adds the same Request object and restarts the queue, which also releases any
                // requests that were held while it was stopped.
                requestQueue.add(request);
                requestQueue.start();
            }
        }, new IntentFilter("com.brameno.android.SESSION_VALID"));
    }

    /**
     * Feeds the retry log line only: Volley's method constants map to their HTTP names, and any
     * other value prints as "HUH".
     */
    private static String methodAsString(int method) {
        String methodString;
        switch (method) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                methodString = "DEPRECATED_GET_OR_POST";
                break;
            case Request.Method.GET:
                methodString = "GET";
                break;
            case Request.Method.POST:
                methodString = "POST";
                break;
            case Request.Method.PUT:
                methodString = "PUT";
                break;
            case Request.Method.DELETE:
                methodString = "DELETE";
                break;
            case Request.Method.HEAD:
                methodString = "HEAD";
                break;
            case Request.Method.OPTIONS:
                methodString = "OPTIONS";
                break;
            case Request.Method.TRACE:
                methodString = "TRACE";
                break;
            case Request.Method.PATCH:
                methodString = "PATCH";
                break;
            default:
                methodString = "HUH";
                break;
        }
        return methodString;
    }

    /**
     * Every request except the password reset passes through here, so each one carries the
     * caller's tag, and cancelRequests finds requests only by that tag.
     */
    private static void makeRequest(Request request, String tag) {
        request.setTag(tag);

        requestQueue.add(request);
    }

    /**
     * Volley's cancelAll(Object) compares tags by reference, so pass the same String object that
     * was given to the request methods.
     */
    public void cancelRequests(String tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * Observable.defer postpones serializing the token and sending the request until subscription,
     * so each subscriber triggers its own PUT. The blocking wait on the future happens on a new
     * thread, and the result is observed on the main thread.
     */
    public Observable<DeviceToken> getCreateDeviceTokenObservable(final DeviceToken deviceToken, final String tag) {
        return Observable.defer(() -> buildCreateDeviceTokenObservable(deviceToken, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* Add device token */

    Observable<DeviceToken> buildCreateDeviceTokenObservable(DeviceToken deviceToken, final String tag) {
        Observable<DeviceToken> result;
        try {
            // The token is serialized with the client's Gson and nested under a "device_token"
            // key, e.g. {"device_token": {...}}.
            JsonElement unwrappedJSON = gson.toJsonTree(deviceToken);
            JsonObject wrappedJson = new JsonObject();
            wrappedJson.add("device_token", unwrappedJSON);
            String body = wrappedJson.toString();

            // Observable.from(Future) blocks on get() when subscribed. A Volley error arrives
            // wrapped in an ExecutionException and is emitted through onError.
            result = Observable.from(getCreateDeviceTokenFuture(body, tag))
                    .flatMap(new Func1<JSONObject, Observable<DeviceToken>>() {
                        @Override
                        public Observable<DeviceToken> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // Unlike most calls here, the whole response object is mapped to
                                // DeviceToken rather than a nested key.
                                return Observable.just(gson.fromJson(next.toString(), DeviceToken.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getCreateDeviceTokenFuture(String body, final String tag) throws ExecutionException, InterruptedException {
        // Resolves to <API_ENDPOINT>/notifications/device_tokens.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), DeviceTokenEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // Sends a PUT with the wrapped JSON as its body. GsonObjectRequest adds the auth headers
        // and parses the reply into a JSONObject; the future serves as both listener and error
        // listener, so whichever callback fires completes it.
        GsonObjectRequest request = new GsonObjectRequest(Request.Method.PUT, uri.toString(), body, future, future);
        request.setShouldCache(true);
        // The request is queued here, on the subscribing thread, before the future is waited on in
        // the build method.
        makeRequest(request, tag);
        return future;
    }

    /* Get notification settings */

    public Observable<NotificationSettings> getNotificationSettingsObservable(final String tag) {
        // Each subscription issues a fresh GET, which may still be answered from Volley's cache.
        return Observable.defer(() -> buildNotificationSettingsObservable(tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<NotificationSettings> buildNotificationSettingsObservable(final String tag) {
        Observable<NotificationSettings> result;
        try {
            result = Observable.from(getNotificationSettingsFuture(tag))
                    .flatMap(new Func1<JSONObject, Observable<NotificationSettings>>() {
                        @Override
                        public Observable<NotificationSettings> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The settings sit under "notifications". A missing key throws
                                // JSONException, which the catch below turns into an error
                                // emission.
                                JSONObject notificationObject = next.getJSONObject("notifications");
                                return Observable.just(gson.fromJson(notificationObject.toString(), NotificationSettings.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getNotificationSettingsFuture(final String tag) throws ExecutionException, InterruptedException {
        // Uses the same path as the save call; only the HTTP method differs.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), NotificationSetsEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The (String) cast selects the String-body constructor, because a bare null would be
        // ambiguous between the JsonObject and String overloads; a null body means nothing is
        // sent.
        GsonObjectRequest request = new GsonObjectRequest(Request.Method.GET, uri.toString(), (String)null, future, future);
        // With caching on, Volley may answer from the disk cache according to the cache headers
        // that parseNetworkResponse extracts.
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    public Observable<NotificationSettings> getSaveNotificationObservable(NotificationSettings notificationSettings, final String tag) {
        // Serialized here, when the Observable is created, not at subscription. Later changes to
        // notificationSettings do not affect the body, and resubscribing sends the same body
        // again.
        JsonElement unwrappedJSON = gson.toJsonTree(notificationSettings);
        JsonObject wrappedJson = new JsonObject();
        wrappedJson.add("notifications", unwrappedJSON);
        String body = wrappedJson.toString();

        return Observable.defer(() -> buildSaveNotificationObservable(body, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* Save notification settings */

    Observable<NotificationSettings> buildSaveNotificationObservable(String body, final String tag) {
        Observable<NotificationSettings> result;
        try {
            result = Observable.from(getSaveNotificationFuture(body, tag))
                    .flatMap(new Func1<JSONObject, Observable<NotificationSettings>>() {
                        @Override
                        public Observable<NotificationSettings> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The reply echoes the saved settings under the same
                                // "notifications" key, and that echoed copy is what gets emitted.
                                JSONObject notificationObject = next.getJSONObject("notifications");
                                return Observable.just(gson.fromJson(notificationObject.toString(), NotificationSettings.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getSaveNotificationFuture(String body, final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), NotificationSetsEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // Sends a PUT to the same path that the settings GET reads.
        GsonObjectRequest request = new GsonObjectRequest(Request.Method.PUT, uri.toString(), body, future, future);
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    public Observable<UserLite> getSaveNameEmailObservable(UserLite userLite, final String tag) {
        // As with saving notifications, the body is fixed when this method is called; the UserLite
        // is wrapped under a "me" key.
        JsonElement unwrappedJSON = gson.toJsonTree(userLite);
        JsonObject wrappedJson = new JsonObject();
        wrappedJson.add("me", unwrappedJSON);
        String body = wrappedJson.toString();

        return Observable.defer(() -> buildSaveNameEmailObservable(body, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /* Save name and email */

    Observable<UserLite> buildSaveNameEmailObservable(String body, final String tag) {
        Observable<UserLite> result;
        try {
            result = Observable.from(getSaveNameEmailFuture(body, tag))
                    .flatMap(new Func1<JSONObject, Observable<UserLite>>() {
                        @Override
                        public Observable<UserLite> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The updated user comes back under "me" and is mapped to the
                                // reduced UserLite model, not to User.
                                JSONObject userObject = next.getJSONObject("me");
                                return Observable.just(gson.fromJson(userObject.toString(), UserLite.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getSaveNameEmailFuture(String body, final String tag) throws ExecutionException, InterruptedException {
        // Uses the same "me" path as getUserFuture, written with PUT instead of read with GET.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), UserEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        GsonObjectRequest request = new GsonObjectRequest(Request.Method.PUT, uri.toString(), body, future, future);
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    public Observable<String> getUpdatePasswordObservable(PasswordMessage passwordMessage, final String tag) {
        // Unlike the name/email and notification saves, the password message is serialized at
        // subscription time, inside the deferred build method.
        return Observable.defer(() -> buildUpdatePasswordObservable(passwordMessage, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* Post password change */

    Observable<String> buildUpdatePasswordObservable(PasswordMessage passwordMessage, final String tag) {
        Observable<String> result;
        try {
            JsonElement unwrappedJSON = gson.toJsonTree(passwordMessage);
            JsonObject wrappedJson = new JsonObject();
            // Produces a body of {"change_password": {...}}, with the message's fields in
            // snake_case.
            wrappedJson.add("change_password", unwrappedJSON);

            result = Observable.from(getUpdatePasswordFuture(wrappedJson, tag))
                    .flatMap(new Func1<JSONObject, Observable<String>>() {
                        @Override
                        public Observable<String> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // Any reply that parses as a JSON object counts as success and is
                                // reported as the fixed text "200". HTTP failures and replies that
                                // are not a JSON object reach the subscriber as errors instead.
                                return Observable.just("200");
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getUpdatePasswordFuture(JsonObject jsonObject, final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), ChangePasswordEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // Sent as a POST, unlike the PUTs used for the other profile updates.
        final GsonObjectRequest request = new GsonObjectRequest(Request.Method.POST, uri.toString(), jsonObject.toString(), future, future);
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    public Observable<ArrayList<GuestConnection>> getPastGuestConnectionsObservable(final String tag) {
        // Emits the list of past shared connections, read from a GET on shared_connections.
        return Observable.defer(() -> buildPastGuestConnectionsObservable(tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* Get past guest connections */

    Observable<ArrayList<GuestConnection>> buildPastGuestConnectionsObservable(final String tag) {
        Observable<ArrayList<GuestConnection>> result;
        try {
            result = Observable.from(getPastGuestConnectionsFuture(tag))
                    .flatMap(new Func1<JSONObject, Observable<ArrayList<GuestConnection>>>() {
                        @Override
                        public Observable<ArrayList<GuestConnection>> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The connections are an array under "shared_connections"; a
                                // missing key makes the whole call error out.
                                JSONArray guestConnectionsJSON = next.getJSONArray("shared_connections");
                                // The type token is declared as List but the result is assigned to
                                // an ArrayList. This works because Gson builds an ArrayList when
                                // the target is a List.
                                Type listType = new TypeToken<List<GuestConnection>>() {}.getType();
                                ArrayList<GuestConnection> guestConnections = gson.fromJson(guestConnectionsJSON.toString(), listType);
                                return Observable.just(guestConnections);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getPastGuestConnectionsFuture(final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), GuestConnectionsEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // A plain JsonObjectRequest with a null body. Only getHeaders is overridden, so a 401 here
        // reaches the subscriber as an ordinary error without the session retry.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    public Observable<ArrayList<Product>> getRefuelProductsObservable(final String tag) {
        // Emits the products offered by the products endpoint; the subscription product calls
        // below read the same "products" key from other paths.
        return Observable.defer(() -> buildRefuelProductsObservable(tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* Get refuel products */

    Observable<ArrayList<Product>> buildRefuelProductsObservable(final String tag) {
        Observable<ArrayList<Product>> result;
        try {
            result = Observable.from(getRefuelProductsFuture(tag))
                    .flatMap(new Func1<JSONObject, Observable<ArrayList<Product>>>() {
                        @Override
                        public Observable<ArrayList<Product>> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The list sits under "products"; an empty array yields an empty
                                // list rather than an error.
                                JSONArray productsJSON = next.getJSONArray("products");
                                // The response is logged twice: once at debug level under the
                                // caller's tag, and once at info level under the class tag.
                                Log.i(TAG, "refuel products: " + next.toString());
                                Type listType = new TypeToken<List<Product>>() {}.getType();
                                ArrayList<Product> products = gson.fromJson(productsJSON.toString(), listType);
                                return Observable.just(products);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getRefuelProductsFuture(final String tag) throws ExecutionException, InterruptedException {
        // GET on the products path with auth headers and caching; no 401 retry is attached.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), ProductsEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    public Observable<ArrayList<Product>> getSubscriptionProductsObservable(final String tag) {
        // Each subscription issues a GET on products/subscription.
        return Observable.defer(() -> buildSubscriptionProductsObservable(tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* User get subscription products */

    Observable<ArrayList<Product>> buildSubscriptionProductsObservable(final String tag) {
        Observable<ArrayList<Product>> result;
        try {
            result = Observable.from(getSubscriptionProductsFuture(tag))
                    .flatMap(new Func1<JSONObject, Observable<ArrayList<Product>>>() {
                        @Override
                        public Observable<ArrayList<Product>> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The response has the same "products" array shape as the other
                                // product calls.
                                JSONArray productsJSON = next.getJSONArray("products");
                                Log.i(TAG, "products: " + next.toString());
                                Type listType = new TypeToken<List<Product>>() {}.getType();
                                ArrayList<Product> products = gson.fromJson(productsJSON.toString(), listType);
                                return Observable.just(products);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getSubscriptionProductsFuture(final String tag) throws ExecutionException, InterruptedException {
        // Resolves to <API_ENDPOINT>/products/subscription.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), SubscriptionProductsEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    public Observable<ArrayList<Product>> getStoreSubscriptionProductsObservable(final String tag) {
        // Each subscription issues a GET on products/store-subscriptions.
        return Observable.defer(() -> buildStoreSubscriptionProductsObservable(tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* User get store subscription products */

    Observable<ArrayList<Product>> buildStoreSubscriptionProductsObservable(final String tag) {
        Observable<ArrayList<Product>> result;
        try {
            result = Observable.from(getStoreSubscriptionProductsFuture(tag))
                    .flatMap(new Func1<JSONObject, Observable<ArrayList<Product>>>() {
                        @Override
                        public Observable<ArrayList<Product>> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The response has the same "products" array shape as the plain
                                // product list.
                                JSONArray productsJSON = next.getJSONArray("products");
                                Log.i(TAG, "store products: " + next.toString());
                                Type listType = new TypeToken<List<Product>>() {}.getType();
                                ArrayList<Product> products = gson.fromJson(productsJSON.toString(), listType);
                                return Observable.just(products);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getStoreSubscriptionProductsFuture(final String tag) throws ExecutionException, InterruptedException {
        // Resolves to <API_ENDPOINT>/products/store-subscriptions.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), StoreSubscriptionProductsEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    public Observable<Device> getDeviceSSIDOptions(String deviceUUID, final String tag) {
        // Emits the device identified by deviceUUID, together with its SSID options.
        return Observable.defer(() -> buildDeviceSSIDOptionsObservable(deviceUUID, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* User get SSID options */

    Observable<Device> buildDeviceSSIDOptionsObservable(String deviceUUID, final String tag) {
        Observable<Device> result;
        try {
            result = Observable.from(getDeviceSSIDOptionsFuture(deviceUUID, tag))
                    .flatMap(new Func1<JSONObject, Observable<Device>>() {
                        @Override
                        public Observable<Device> call(JSONObject next) {
                            try {
                                // The device comes back under "device", and Gson maps it,
                                // including its SSID options, into a Device.
                                JSONObject deviceJson = next.getJSONObject("device");
                                Log.i(tag, "Device with SSIDOptions: " + deviceJson.toString());
                                return Observable.just(gson.fromJson(deviceJson.toString(), Device.class));
                            } catch (JSONException ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getDeviceSSIDOptionsFuture(String deviceUUID, final String tag) throws ExecutionException, InterruptedException {
        // The UUID fills ssid_options/%s, e.g. abc gives ssid_options/abc.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(DeviceSSIDOptionsEndpoint, deviceUUID));
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }

            /* Handle possible network errors (401) */

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Volley calls this before handing the error to the future. handleNetworkError may
                // stop the queue and schedule a retry of this request on a 401, and the error
                // still continues on to the future either way.
                return super.parseNetworkError(handleNetworkError(this, volleyError));
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Change private mode(Device JSON)*/

    public Observable<Device> getChangePrivateModeObservable(Device device, final String tag) {
        // Sends the given Device back to the private-mode endpoint and emits the device returned
        // by the server.
        return Observable.defer(() -> buildChangePrivateModeObservable(device, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Device> buildChangePrivateModeObservable(Device device, final String tag) {
        Observable<Device> result;
        try {
            // nullifyStatus runs on the caller's own Device object, at subscription time and
            // before serialization, so whatever it changes stays changed in the caller's object
            // and is reflected in the body.
            device.nullifyStatus();
            JsonElement unwrappedJSON = gson.toJsonTree(device);
            JsonObject wrappedJson = new JsonObject();
            wrappedJson.add("device", unwrappedJSON);

            result = Observable.from(getChangePrivateModeFuture(wrappedJson, tag))
                    .flatMap(new Func1<JSONObject, Observable<Device>>() {
                        @Override
                        public Observable<Device> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // next.get returns the nested JSONObject, and its toString gives
                                // the JSON text that Gson maps back into a Device.
                                return Observable.just(gson.fromJson(next.get("device").toString(), Device.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getChangePrivateModeFuture(JsonObject jsonObject, final String tag) throws ExecutionException, InterruptedException {
        // Sends a PUT to <API_ENDPOINT>/private_mode with the wrapped device body.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), PrivateModeEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final GsonObjectRequest request = new GsonObjectRequest(Request.Method.PUT, uri.toString(), jsonObject.toString(), future, future);
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Change custom SSID options(Device JSON)*/

    public Observable<Device> getChangeCustomSSIDObservable(Device device, final String tag) {
        // Sends the whole Device with its custom SSID settings and emits the device returned by
        // the server.
        return Observable.defer(() -> buildChangeCustomSSIDObservable(device, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Device> buildChangeCustomSSIDObservable(Device device, final String tag) {
        Observable<Device> result;
        try {
            // As in the private-mode call, the passed Device object is changed before it is
            // serialized, once per subscription.
            device.nullifyStatus();
            JsonElement unwrappedJSON = gson.toJsonTree(device);
            JsonObject wrappedJson = new JsonObject();
            wrappedJson.add("device", unwrappedJSON);

            result = Observable.from(getChangeCustomSSIDFuture(wrappedJson, tag))
                    .flatMap(new Func1<JSONObject, Observable<Device>>() {
                        @Override
                        public Observable<Device> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                return Observable.just(gson.fromJson(next.get("device").toString(), Device.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getChangeCustomSSIDFuture(JsonObject jsonObject, final String tag) throws ExecutionException, InterruptedException {
        // Shares the ssid_options path and the PUT method with getChangeSSIDFuture; the two differ
        // only in the body they send.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), SSIDEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final GsonObjectRequest request = new GsonObjectRequest(Request.Method.PUT, uri.toString(), jsonObject.toString(), future, future);
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Get user */

    public Observable<User> getUserObservable(final String tag) {
        // Emits the current user read from the "me" endpoint; this is one of the calls that take
        // part in the 401 retry.
        return Observable.defer(() -> buildUserObservable(tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<User> buildUserObservable(final String tag) {
        Observable<User> result;
        try {
            result = Observable.from(getUserFuture(tag))
                    .flatMap(new Func1<JSONObject, Observable<User>>() {
                        @Override
                        public Observable<User> call(JSONObject next) {
                            try {
                                // The user object sits under "me" and is mapped to the full User
                                // model.
                                JSONObject userJSON = next.getJSONObject("me");
                                Log.i(tag, "user" + userJSON.toString());
                                return Observable.just(gson.fromJson(userJSON.toString(), User.class));
                            } catch (JSONException ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getUserFuture(final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), UserEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // Besides adding auth headers, this request routes network errors through
        // handleNetworkError, like the SSID-options GET.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }

            /* Handle possible network errors (401) */

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // On a 401, the queue is paused and this request is re-added after a session-valid
                // broadcast; other errors are only logged and reported.
                return super.parseNetworkError(handleNetworkError(this, volleyError));
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Get referral */

    public Observable<Referral> getReferralObservable(final String tag) {
        // Emits a Referral that combines the referral data with the current credit balance from
        // the same response.
        return Observable.defer(() -> buildReferralObservable(tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }


    Observable<Referral> buildReferralObservable(final String tag) {
        Observable<Referral> result;
        try {
            result = Observable.from(getReferralFuture(tag))
                    .flatMap(new Func1<JSONObject, Observable<Referral>>() {
                        @Override
                        public Observable<Referral> call(JSONObject next) {
                            try {
                                JSONObject referralJSON = next.getJSONObject("referral");
                                // The referral data and the balance come from two separate
                                // top-level keys of one reply.
                                Referral referral = gson.fromJson(referralJSON.toString(), Referral.class);

                                // Reads kredits.balance as a long, e.g. {"referral": {...},
                                // "kredits": {"balance": 500}} sets the value to 500. A missing
                                // "kredits" object or "balance" field throws JSONException, and
                                // the call errors out.
                                referral.setKredit(next.getJSONObject("kredits").getLong("balance"));

                                return Observable.just(referral);
                            } catch (JSONException ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getReferralFuture(final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), ReferralEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // APIObjectRequest bundles the auth headers, caching and 401 handling that the other GETs
        // set up inline.
        APIObjectRequest request = new APIObjectRequest(Request.Method.GET, uri.toString(), null, future);
        makeRequest(request, tag);
        return future;
    }

    /* Get billing address */

    public Observable<BillingAddress> getBillingAddressObservable(final String tag) {
        // Emits the billing address read with a GET on billing_address.
        return Observable.defer(() -> buildBillingAddressObservable(tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<BillingAddress> buildBillingAddressObservable(final String tag) {
        Observable<BillingAddress> result;
        try {
            result = Observable.from(getBillingAddressFuture(tag))
                    .flatMap(new Func1<JSONObject, Observable<BillingAddress>>() {
                        @Override
                        public Observable<BillingAddress> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The address sits under "billing_address".
                                return Observable.just(gson.fromJson(next.get("billing_address").toString(), BillingAddress.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getBillingAddressFuture(final String tag) throws ExecutionException, InterruptedException {
        // The same path is used for reading here and for writing in getChangeBillingAddressFuture.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), BillingAddressEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Change billing address */

    public Observable<BillingAddress> getChangeBillingAddressObservable(BillingAddress billingAddress, final String tag) {
        // Sends the given BillingAddress and emits the address as stored by the server.
        return Observable.defer(() -> buildChangeBillingAddressObservable(billingAddress, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<BillingAddress> buildChangeBillingAddressObservable(BillingAddress billingAddress, final String tag) {
        Observable<BillingAddress> result;
        try {
            JsonElement unwrappedJSON = gson.toJsonTree(billingAddress);
            JsonObject wrappedJson = new JsonObject();
            // Produces a body of {"billing_address": {...}}, matching the key the reply is read
            // from.
            wrappedJson.add("billing_address", unwrappedJSON);

            result = Observable.from(getChangeBillingAddressFuture(wrappedJson, tag))
                    .flatMap(new Func1<JSONObject, Observable<BillingAddress>>() {
                        @Override
                        public Observable<BillingAddress> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                return Observable.just(gson.fromJson(next.get("billing_address").toString(), BillingAddress.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getChangeBillingAddressFuture(JsonObject jsonObject, final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), BillingAddressEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // Sends a PUT to billing_address with the wrapped address.
        final GsonObjectRequest request = new GsonObjectRequest(Request.Method.PUT, uri.toString(), jsonObject.toString(), future, future);
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Change custom SSID options */

    public Observable<Device> getChangeSSIDObservable(String id, SSIDOption ssid, final String tag) {
        // Changes a single device's SSID option and emits the updated device returned by the
        // server.
        return Observable.defer(() -> buildChangeSSIDObservable(id, ssid, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Device> buildChangeSSIDObservable(String id, SSIDOption ssid, final String tag) {
        Observable<Device> result;
        try {
            JsonObject innerObject = new JsonObject();
            // The body is built by hand rather than from a Device, so only id and ssid_option are
            // sent, e.g. {"device": {"id": "d1", "ssid_option": <option text>}}.
            innerObject.addProperty("id", id);
            // The adapter registered for SSIDOption only reads values, so the option's toString
            // text is written into the body explicitly.
            innerObject.addProperty("ssid_option", ssid.toString());

            JsonObject jsonObject = new JsonObject();
            jsonObject.add("device", innerObject);

            result = Observable.from(getChangeSSIDFuture(jsonObject, tag))
                    .flatMap(new Func1<JSONObject, Observable<Device>>() {
                        @Override
                        public Observable<Device> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The updated device comes back under "device".
                                return Observable.just(gson.fromJson(next.getJSONObject("device").toString(), Device.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getChangeSSIDFuture(JsonObject jsonObject, final String tag) throws ExecutionException, InterruptedException {
        // Shares this path and the PUT method with the custom-SSID call; the server receives only
        // the two fields set above.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), SSIDEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final GsonObjectRequest request = new GsonObjectRequest(Request.Method.PUT, uri.toString(), jsonObject.toString(), future, future);
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Change avatar */

    public Observable<Avatar> getChangeAvatarObservable(String fileName, String file, final String tag) {
        // Uploads an avatar given as a file name and file content string, and emits the stored
        // Avatar.
        return Observable.defer(() -> buildChangeAvatarObservable(fileName, file, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Avatar> buildChangeAvatarObservable(String fileName, String file, final String tag) {
        Observable<Avatar> result;
        try {
            JsonObject innerObject = new JsonObject();
            // Produces a body of {"avatar": {"filename": ..., "file": ...}}. Both strings are sent
            // exactly as given, and no encoding is applied here.
            innerObject.addProperty("filename", fileName);
            innerObject.addProperty("file", file);

            JsonObject jsonObject = new JsonObject();
            jsonObject.add("avatar", innerObject);

            result = Observable.from(getChangeAvatarFuture(jsonObject, tag))
                    .flatMap(new Func1<JSONObject, Observable<Avatar>>() {
                        @Override
                        public Observable<Avatar> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The stored avatar comes back under "avatar".
                                return Observable.just(gson.fromJson(next.getJSONObject("avatar").toString(), Avatar.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getChangeAvatarFuture(JsonObject jsonObject, final String tag) throws ExecutionException, InterruptedException {
        // Sends a PUT to <API_ENDPOINT>/avatar.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), AvatarEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final GsonObjectRequest request = new GsonObjectRequest(Request.Method.PUT, uri.toString(), jsonObject.toString(), future, future);
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Add credit card */

    public Observable<PaymentOption> getAddCreditCardObservable(String token, final String tag) {
        // Registers a card from a single-use token and emits the resulting payment option.
        return Observable.defer(() -> buildAddCreditCardObservable(token, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<PaymentOption> buildAddCreditCardObservable(String token, final String tag) {
        Observable<PaymentOption> result;
        try {
            JsonObject jsonObject = new JsonObject();
            // The token is sent at the top level under its single key, with no wrapper object.
            jsonObject.addProperty("stripe_single_use_token", token);

            result = Observable.from(getAddCreditCardFuture(jsonObject, tag))
                    .flatMap(new Func1<JSONObject, Observable<PaymentOption>>() {
                        @Override
                        public Observable<PaymentOption> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The new card comes back under "credit_card" and is mapped to the
                                // PaymentOption model.
                                JSONObject optionJson = next.getJSONObject("credit_card");
                                return Observable.just(gson.fromJson(optionJson.toString(), PaymentOption.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getAddCreditCardFuture(JsonObject jsonObject, final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), CreditCardEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // Sent as a POST, since it creates a card rather than updating one.
        final GsonObjectRequest request = new GsonObjectRequest(Request.Method.POST, uri.toString(), jsonObject.toString(), future, future);
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Shutdown device */

    public Observable<String> getShutdownObservable(String deviceID, final String tag) {
        // Sends the shutdown command for deviceID and emits the server's raw reply text.
        return Observable.defer(() -> buildShutdownObservable(deviceID, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<String> buildShutdownObservable(String deviceID, final String tag) {
        Observable<String> result;
        try {
            result = Observable.from(getShutdownFuture(deviceID, tag))
                    .flatMap(new Func1<String, Observable<String>>() {
                        @Override
                        public Observable<String> call(String next) {
                            try {
                                // The reply is passed through unchanged; an empty body yields an
                                // empty string, not an error.
                                Log.d(tag, next);
                                return Observable.just(next);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<String> getShutdownFuture(String deviceID, final String tag) throws ExecutionException, InterruptedException {
        // The device id fills the path, e.g. 42 gives devices/42/shutdown.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(ShutdownEndpoint, deviceID));
        final RequestFuture<String> future = RequestFuture.newFuture();
        // StringRequest sends no body and keeps the reply as text, so no JSON parsing takes place
        // for device commands.
        final StringRequest request = new StringRequest(Request.Method.POST, uri.toString(), future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Sleep device */

    public Observable<String> getSleepObservable(String deviceID, final String tag) {
        // Sends the sleep command for deviceID and emits the raw reply text.
        return Observable.defer(() -> buildSleepObservable(deviceID, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<String> buildSleepObservable(String deviceID, final String tag) {
        Observable<String> result;
        try {
            result = Observable.from(getSleepFuture(deviceID, tag))
                    .flatMap(new Func1<String, Observable<String>>() {
                        @Override
                        public Observable<String> call(String next) {
                            try {
                                Log.d(tag, next);
                                return Observable.just(next);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<String> getSleepFuture(String deviceID, final String tag) throws ExecutionException, InterruptedException {
        // The device id fills devices/%s/sleep.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(SleepEndpoint, deviceID));
        final RequestFuture<String> future = RequestFuture.newFuture();
        // Sent as a bodiless POST, like the shutdown and reboot commands.
        final StringRequest request = new StringRequest(Request.Method.POST, uri.toString(), future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Restart device */

    public Observable<String> getRebootObservable(String deviceID, final String tag) {
        // Sends the reboot command for deviceID and emits the raw reply text.
        return Observable.defer(() -> buildRebootObservable(deviceID, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<String> buildRebootObservable(String deviceID, final String tag) {
        Observable<String> result;
        try {
            result = Observable.from(getRebootFuture(deviceID, tag))
                    .flatMap(new Func1<String, Observable<String>>() {
                        @Override
                        public Observable<String> call(String next) {
                            try {
                                Log.d(tag, next);
                                return Observable.just(next);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<String> getRebootFuture(String deviceID, final String tag) throws ExecutionException, InterruptedException {
        // The device id fills devices/%s/reboot.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(RestartEndpoint, deviceID));
        final RequestFuture<String> future = RequestFuture.newFuture();
        final StringRequest request = new StringRequest(Request.Method.POST, uri.toString(), future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Downgrade subscription */

    public Observable<Subscription> getDowngradeSubscriptionObservable(String planCode, final String tag) {
        // Requests a downgrade to the plan identified by planCode and emits the updated
        // subscription.
        return Observable.defer(() -> buildDowngradeSubscriptionObservable(planCode, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Subscription> buildDowngradeSubscriptionObservable(String planCode, final String tag) {
        Observable<Subscription> result;
        try {
            result = Observable.from(getDowngradeSubscriptionFuture(planCode, tag))
                    .flatMap(new Func1<JSONObject, Observable<Subscription>>() {
                        @Override
                        public Observable<Subscription> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The subscription sits under "subscription"; the same unwrapping
                                // is used by every subscription call below.
                                String subscriptionJSON = next.getJSONObject("subscription").toString();
                                return Observable.just(gson.fromJson(subscriptionJSON, Subscription.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getDowngradeSubscriptionFuture(String planCode, final String tag) throws ExecutionException, InterruptedException {
        // The plan code fills the path, e.g. basic gives subscriptions/downgrade/basic.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(DowngradeSubscriptionEndpoint, planCode));
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // A null JSONObject makes this a POST without a body; the plan is carried entirely by the
        // URL.
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Unsubscribe from store subscription */

    public Observable<Subscription> getUnsubscribeStoreSubscriptionObservable(String subscriptionID, final String tag) {
        // Unsubscribes the store-managed subscription with the given id and emits its updated
        // state.
        return Observable.defer(() -> buildUnsubscribeStoreSubscriptionObservable(subscriptionID, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Subscription> buildUnsubscribeStoreSubscriptionObservable(String subscriptionID, final String tag) {
        Observable<Subscription> result;
        try {
            result = Observable.from(getUnsubscribeStoreSubscriptionFuture(subscriptionID, tag))
                    .flatMap(new Func1<JSONObject, Observable<Subscription>>() {
                        @Override
                        public Observable<Subscription> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                String subscriptionJSON = next.getJSONObject("subscription").toString();
                                return Observable.just(gson.fromJson(subscriptionJSON, Subscription.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getUnsubscribeStoreSubscriptionFuture(String subscriptionID, final String tag) throws ExecutionException, InterruptedException {
        // The store/ prefix selects the store-subscription variant of the unsubscribe path.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(UnsubscribeStoreSubscriptionEndpoint, subscriptionID));
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Unsubscribe from subscription */

    public Observable<Subscription> getUnsubscribeSubscriptionObservable(String subscriptionID, final String tag) {
        // Unsubscribes the subscription with the given id and emits its updated state.
        return Observable.defer(() -> buildUnsubscribeSubscriptionObservable(subscriptionID, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Subscription> buildUnsubscribeSubscriptionObservable(String subscriptionID, final String tag) {
        Observable<Subscription> result;
        try {
            result = Observable.from(getUnsubscribeSubscriptionFuture(subscriptionID, tag))
                    .flatMap(new Func1<JSONObject, Observable<Subscription>>() {
                        @Override
                        public Observable<Subscription> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                String subscriptionJSON = next.getJSONObject("subscription").toString();
                                return Observable.just(gson.fromJson(subscriptionJSON, Subscription.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getUnsubscribeSubscriptionFuture(String subscriptionID, final String tag) throws ExecutionException, InterruptedException {
        // The id fills subscriptions/%s/unsubscribe.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(UnsubscribeSubscriptionEndpoint, subscriptionID));
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Cancel unsubscribe from store subscription */

    public Observable<Subscription> getCancelUnsubscribeStoreSubscriptionObservable(String subscriptionID, final String tag) {
        // Reverses a pending unsubscribe on a store-managed subscription.
        return Observable.defer(() -> buildCancelUnsubscribeStoreSubscriptionObservable(subscriptionID, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Subscription> buildCancelUnsubscribeStoreSubscriptionObservable(String subscriptionID, final String tag) {
        Observable<Subscription> result;
        try {
            result = Observable.from(getCancelUnsubscribeStoreSubscriptionFuture(subscriptionID, tag))
                    .flatMap(new Func1<JSONObject, Observable<Subscription>>() {
                        @Override
                        public Observable<Subscription> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                String subscriptionJSON = next.getJSONObject("subscription").toString();
                                return Observable.just(gson.fromJson(subscriptionJSON, Subscription.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getCancelUnsubscribeStoreSubscriptionFuture(String subscriptionID, final String tag) throws ExecutionException, InterruptedException {
        // The id fills store/subscriptions/%s/cancel_unsubscribe.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(CancelUnsubscribeStoreSubscriptionEndpoint, subscriptionID));
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Cancel unsubscribe from subscription */

    public Observable<Subscription> getCancelUnsubscribeSubscriptionObservable(String subscriptionID, final String tag) {
        // Reverses a pending unsubscribe on a subscription.
        return Observable.defer(() -> buildCancelUnsubscribeSubscriptionObservable(subscriptionID, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Subscription> buildCancelUnsubscribeSubscriptionObservable(String subscriptionID, final String tag) {
        Observable<Subscription> result;
        try {
            result = Observable.from(getCancelUnsubscribeSubscriptionFuture(subscriptionID, tag))
                    .flatMap(new Func1<JSONObject, Observable<Subscription>>() {
                        @Override
                        public Observable<Subscription> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                String subscriptionJSON = next.getJSONObject("subscription").toString();
                                return Observable.just(gson.fromJson(subscriptionJSON, Subscription.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getCancelUnsubscribeSubscriptionFuture(String subscriptionID, final String tag) throws ExecutionException, InterruptedException {
        // The id fills subscriptions/%s/cancel_unsubscribe.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(CancelUnsubscribeSubscriptionEndpoint, subscriptionID));
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Cancel downgrade from subscription */

    public Observable<Subscription> getCancelDowngradeSubscriptionObservable(String subscriptionID, final String tag) {
        // Cancels a pending downgrade. The id passed here identifies the subscription, not the
        // plan code used by the downgrade call.
        return Observable.defer(() -> buildCancelDowngradeSubscriptionObservable(subscriptionID, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Subscription> buildCancelDowngradeSubscriptionObservable(String subscriptionID, final String tag) {
        Observable<Subscription> result;
        try {
            result = Observable.from(getCancelDowngradeSubscriptionFuture(subscriptionID, tag))
                    .flatMap(new Func1<JSONObject, Observable<Subscription>>() {
                        @Override
                        public Observable<Subscription> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                String subscriptionJSON = next.getJSONObject("subscription").toString();
                                return Observable.just(gson.fromJson(subscriptionJSON, Subscription.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getCancelDowngradeSubscriptionFuture(String subscriptionID, final String tag) throws ExecutionException, InterruptedException {
        // The id fills subscriptions/%s/cancel_downgrade.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(CancelDowngradeSubscriptionEndpoint, subscriptionID));
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    public Observable<Subscription> getSubscriptionObservable(final String tag) {
        // Emits the current subscription read from a GET on subscription.
        return Observable.defer(() -> buildSubscriptionObservable(tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* Get subscription */

    Observable<Subscription> buildSubscriptionObservable(final String tag) {
        Observable<Subscription> result;
        try {
            result = Observable.from(getSubscriptionFuture(tag))
                    .flatMap(new Func1<JSONObject, Observable<Subscription>>() {
                        @Override
                        public Observable<Subscription> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // Reads the subscription from under "subscription", the same key
                                // the change calls return.
                                String subscriptionJSON = next.getJSONObject("subscription").toString();
                                return Observable.just(gson.fromJson(subscriptionJSON, Subscription.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getSubscriptionFuture(final String tag) throws ExecutionException, InterruptedException {
        // Resolves to <API_ENDPOINT>/subscription and may be answered from cache.
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), SubscriptionEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        request.setShouldCache(true);
        makeRequest(request, tag);
        return future;
    }

    /* Reset password */

    public Observable<String> getResetPasswordObservable(RequestQueue requestQueue, String email, final String tag) {
        // The queue comes first here but second in the build method; both parameters are passed
        // through by name.
        return Observable.defer(() -> buildResetPasswordObservable(email, requestQueue, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<String> buildResetPasswordObservable(String email, RequestQueue requestQueue, final String tag) {
        Observable<String> result;
        try {
            JsonObject innerObject = new JsonObject();
            innerObject.addProperty("email", email);

            result = Observable.from(getResetPasswordFuture(requestQueue, innerObject, tag))
                    .flatMap(new Func1<JSONObject, Observable<String>>() {
                        @Override
                        public Observable<String> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The server's "message" text is emitted as the result; a reply
                                // without it makes the call error out.
                                String message = next.getString("message");
                                return Observable.just(message);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getResetPasswordFuture(RequestQueue requestQueue, JsonObject jsonObject, final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), PasswordResetEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final GsonObjectRequest request = new GsonObjectRequest(Request.Method.POST, uri.toString(), jsonObject.toString(), future, future);
        request.setShouldCache(true);
        // Added to the caller-supplied queue instead of the shared one, and without a tag.
        // cancelRequests therefore does not reach it, and stopping the shared queue on a 401 does
        // not hold it back.
        requestQueue.add(request);
        return future;
    }


    public Observable<ArrayList<Device>> getConnectedDevicesObservable(String tag) {
        // Emits the list of devices read from a GET on devices.
        return Observable.defer(() -> buildConnectedDevicesObservable(tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<ArrayList<Device>> buildConnectedDevicesObservable(String tag) {
        Observable<ArrayList<Device>> result;
        try {
            result = Observable.from(getConnectedDevicesFuture(tag))
                    .flatMap(new Func1<JSONObject, Observable<ArrayList<Device>>>() {
                        @Override
                        public Observable<ArrayList<Device>> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The devices are an array under "devices".
                                JSONArray devicesJSON = next.getJSONArray("devices");
                                // An ArrayList type token is used here, so Gson builds the
                                // ArrayList directly.
                                Type listType = new TypeToken<ArrayList<Device>>() {}.getType();
                                ArrayList<Device> devices = gson.fromJson(devicesJSON.toString(), listType);
                                return Observable.just(devices);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getConnectedDevicesFuture(final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), DevicesEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        // Caching is off for the device list, so every subscription reads from the network.
        request.setShouldCache(false);
        makeRequest(request, tag);
        return future;
    }

    public Observable<List<Guest>> getGuestsObservable(String[] sessions, String tag) {
        // An empty array is only logged. The request still goes out, with an empty id list, giving
        // the path guests/.
        if(sessions.length == 0) {
            Log.d(TAG, "Zero got through");
        }
        Log.d(TAG, "Requested");
        return Observable.defer(() -> buildGuestsObservable(sessions, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the guests for the given session ids, read in one GET that names them all in the path.
     */
    Observable<List<Guest>> buildGuestsObservable(String[] sessions, String tag) {
        Observable<List<Guest>> result;
        try {
            result = Observable.from(getGuestsFuture(sessions, tag))
                    .flatMap(new Func1<JSONObject, Observable<List<Guest>>>() {
                        @Override
                        public Observable<List<Guest>> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The guests are an array under "guests".
                                JSONArray guestsJSON = next.getJSONArray("guests");
                                Type listType = new TypeToken<List<Guest>>() {}.getType();
                                List<Guest> guests = gson.fromJson(guestsJSON.toString(), listType);
                                return Observable.just(guests);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getGuestsFuture(String[] sessions, final String tag) throws ExecutionException, InterruptedException {
        // The ids are joined with commas, e.g. {"s1", "s2", "s3"} gives guests/s1,s2,s3; the ids
        // are not escaped when appended.
        final String uriString = String.format(GuestSessionEndpoint, TextUtils.join(",", sessions));
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), uriString);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        // Uncached, so guest data is fetched from the network on each subscription.
        request.setShouldCache(false);
        makeRequest(request, tag);
        return future;
    }

    /* Request order */

    public Observable<Order> getCreateOrderObservable(Order order, final String tag) {
        // Creates an order from the given Order and emits the server's version of it.
        return Observable.defer(() -> buildCreateOrderObservable(order, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Order> buildCreateOrderObservable(Order order, final String tag) {
        Observable<Order> result;
        try {
            JsonElement unwrappedJSON = gson.toJsonTree(order);
            JsonObject wrappedJson = new JsonObject();
            // Produces a body of {"order": {...}}, serialized at subscription time.
            wrappedJson.add("order", unwrappedJSON);

            result = Observable.from(getCreateOrderFuture(wrappedJson, tag))
                    .flatMap(new Func1<JSONObject, Observable<Order>>() {
                        @Override
                        public Observable<Order> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                JSONObject orderJSON = next.getJSONObject("order");
                                // The created order comes back under "order"; that reply's UUID is
                                // what the check-order call needs.
                                return Observable.just(gson.fromJson(orderJSON.toString(), Order.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getCreateOrderFuture(JsonObject order, final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), RequestOrderEndpoint);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final GsonObjectRequest request = new GsonObjectRequest(Request.Method.POST, uri.toString(), order.toString(), future, future);
        // Caching is disabled for order creation.
        request.setShouldCache(false);
        makeRequest(request, tag);
        return future;
    }

    /* Check order */

    public Observable<OrderState> getCheckOrderObservable(Order order, final String tag) {
        // Polls the state of an existing order and emits an OrderState.
        return Observable.defer(() -> buildCheckOrderObservable(order, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<OrderState> buildCheckOrderObservable(Order order, final String tag) {
        Observable<OrderState> result;
        try {
            // Only the order's UUID is used to build the path; the rest of the Order is ignored.
            result = Observable.from(getCheckOrderFuture(order.getUuid(), tag))
                    .flatMap(new Func1<JSONObject, Observable<OrderState>>() {
                        @Override
                        public Observable<OrderState> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // The state sits under "state" as an object.
                                JSONObject stateJSON = next.getJSONObject("state");
                                return Observable.just(gson.fromJson(stateJSON.toString(), OrderState.class));
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getCheckOrderFuture(String orderUUID, final String tag) throws ExecutionException, InterruptedException {
        final Uri uri = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), String.format(CheckOrderEndpoint, orderUUID));
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        // Uncached, so repeated polling sees the current state instead of a stored reply.
        request.setShouldCache(false);
        makeRequest(request, tag);
        return future;
    }

    public Observable<List<UsageEntry>> getUsageObservable(Map<String, String> options, final String tag) {
        // Emits usage entries for the period selected by the "timeframe" and "timezone" entries of
        // options; other keys are ignored.
        return Observable.defer(() -> buildUsageObservable(options, tag))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* Get usage */

    Observable<List<UsageEntry>> buildUsageObservable(Map options, final String tag) {
        Observable<List<UsageEntry>> result;
        try {
            result = Observable.from(getUsageFuture(options,tag))
                    .flatMap(new Func1<JSONObject, Observable<List<UsageEntry>>>() {
                        @Override
                        public Observable<List<UsageEntry>> call(JSONObject next) {
                            try {
                                Log.d(tag, next.toString());
                                // "usage" is an object keyed by epoch seconds, each value holding
                                // a download and an upload figure.
                                JSONObject usageJSON = next.getJSONObject("usage");
                                List<UsageEntry> usage = new ArrayList<>();

                                // Walks every key of the usage object, e.g. {"60": ["1024",
                                // "2048"]} yields one entry at 60,000 ms with 1024 down and 2048
                                // up.
                                for (Iterator iterator = usageJSON.keys(); iterator.hasNext(); ) {
                                    String timestamp = (String)iterator.next();
                                    Object obj = usageJSON.get(timestamp);
                                    // Values that are not arrays are skipped without producing an
                                    // entry.
                                    if (obj instanceof JSONArray) {
                                        JSONArray tupleJSON = (JSONArray)obj;
                                        long download = 0;
                                        try {
                                            // optString returns "" for a missing slot and the text
                                            // form of a number, so a missing or non-integer value,
                                            // e.g. "" or "1.5", fails to parse and is counted as 0
                                            // instead of failing the call.
                                            download = Long.parseLong(tupleJSON.optString(0));
                                        } catch (NumberFormatException ignored) {
                                        }
                                        long upload = 0;
                                        try {
                                            upload = Long.parseLong(tupleJSON.optString(1));
                                        } catch (NumberFormatException ignored) {
                                        }

                                        Calendar cal = Calendar.getInstance();
                                        // Keys are seconds and are scaled by 1000 for the
                                        // calendar. A non-numeric key throws NumberFormatException
                                        // here, outside the inner catches, and the whole call
                                        // errors out.
                                        cal.setTimeInMillis(Long.parseLong(timestamp) * 1000);
                                        Date date = cal.getTime();

                                        usage.add(new UsageEntry(date, download, upload));
                                    }
                                }
                                return Observable.just(usage);
                            } catch (Exception ex) {
                                Log.e(tag, ex.getMessage());
                                return Observable.error(ex);
                            }
                        }
                    });
        } catch (InterruptedException | ExecutionException e) {
            Log.e(tag, e.getMessage());
            result = Observable.error(e);
        }
        return result;
    }

    private Future<JSONObject> getUsageFuture(Map<String, String> options, final String tag) throws ExecutionException, InterruptedException {
        // buildUpon lets the query parameters be appended to the endpoint path.
        Uri.Builder builder = Uri.withAppendedPath(Uri.parse(BuildConfig.API_ENDPOINT), UsageEndpoint).buildUpon();
        // Only the two known keys become query parameters, e.g. {timeframe=week, timezone=UTC,
        // x=1} gives usage?timeframe=week&timezone=UTC in map iteration order;
        // appendQueryParameter encodes the values.
        for (Map.Entry<String, String> entry : options.entrySet()) {
            if (entry.getKey().equals("timeframe")) {
                builder = builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            if (entry.getKey().equals("timezone")) {
                builder = builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Uri uri = builder.build();
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIClient.this.getHeaders(super.getHeaders());
            }
        };
        // Uncached, so each subscription fetches current usage.
        request.setShouldCache(false);
        makeRequest(request, tag);
        return future;
    }

    /**
     * Builds the same headers as getHeaders plus Content-Length 0. extraHeaders are applied last,
     * so any header of the same name from there overrides the defaults.
     */
    private Map<String, String> getHeadersEmpty(Map<String, String> extraHeaders) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + getSession().getAccessToken());
        headers.put("Accept", "application/json");
        headers.put("Content-Length", "0");
        headers.put("User-Agent", "com.brameno.android/2.6.0(128)");
        headers.putAll(extraHeaders);
        return headers;
    }

    /**
     * Supplies the headers for every request defined in this class at dispatch time: a bearer
     * token from the current static session, a JSON Accept type and a fixed User-Agent.
     */
    private Map<String, String> getHeaders(Map<String, String> extraHeaders) {
        Map<String, String> headers = new HashMap<>();
        // The session is read each time headers are built, so requests re-added after a session
        // refresh carry the new token.
        headers.put("Authorization", "Bearer " + getSession().getAccessToken());
        headers.put("Accept", "application/json");
        headers.put("User-Agent", "com.brameno.android/2.6.0(128)");
        // extraHeaders, the request's own super.getHeaders(), are applied last, so an entry of the
        // same name there replaces a default.
        headers.putAll(extraHeaders);
        return headers;
    }

    /**
     * Called from parseNetworkError by the requests that opt into 401 handling, and returns the
     * error unchanged so it still reaches the future.
     */
    private VolleyError handleNetworkError(Request request, VolleyError volleyError) {
        if (isErrorRecoverable(volleyError)) {
            // The retry receiver is registered before the session is invalidated, so any
            // session-valid broadcast sent from this point on reaches it.
            waitForValidSessionAndRetry(request);
            getSession().invalidate();
        }
        // Every non-null error, 401 or not, is logged and reported.
        if (volleyError != null) {
            Log.e(TAG, "Error", volleyError);
            // Reports only the error's class name, e.g. "AuthFailureError", under the request's
            // tag, which makeRequest or APIObjectRequest has set.
            Crashlytics.log(Log.ERROR, request.getTag().toString(), volleyError.getClass().getSimpleName());
        }
        return volleyError;
    }

    /**
     * Registered for every Date field the client's Gson reads.
     */
    private class DateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
            // Each attempt creates a new SimpleDateFormat, so no formatter instance is shared
            // between threads.
            for (String format : DATE_FORMATS) {
                try {
                    return new SimpleDateFormat(format, Locale.getDefault()).parse(jsonElement.getAsString());
                } catch (ParseException e) {
                    // A failed attempt is logged only when it is the last pattern, so a value read
                    // by the second pattern produces no log line.
                    if (format.equals(DATE_FORMATS[DATE_FORMATS.length - 1])) {
                        Log.e(TAG, "Date Error with all formats", e);
                    }
                }
            }
            // Thrown only when every pattern has failed; the message lists the patterns that were
            // tried.
            throw new JsonParseException("Unparseable date: \"" + jsonElement.getAsString()
                    + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
        }
    }

    /**
     * This and the enum readers below turn the JSON string into the enum through its fromString
     * lookup. Gson handles a JSON null before these are called, leaving the field null.
     */
    private class CreditCardDeserializer implements JsonDeserializer<CreditCard> {

        @Override
        public CreditCard deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
            return CreditCard.fromString(jsonElement.getAsString());
        }
    }

    private class PaymentTypeDeserializer implements JsonDeserializer<PaymentType> {

        @Override
        public PaymentType deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
            return PaymentType.fromString(jsonElement.getAsString());
        }
    }

    private class SubscriptionStatusDeserializer implements JsonDeserializer<SubscriptionStatus> {

        @Override
        public SubscriptionStatus deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
            return SubscriptionStatus.fromString(jsonElement.getAsString());
        }
    }
    private class ProductTypeDeserializer implements JsonDeserializer<ProductType> {

        @Override
        public ProductType deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
            return ProductType.fromString(jsonElement.getAsString());
        }
    }

    private class SSIDOptionSerialDeserializer implements JsonDeserializer<SSIDOption> {

        @Override
        public SSIDOption deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
            return SSIDOption.fromString(jsonElement.getAsString());
        }
    }

    /**
     * A JsonObjectRequest with auth headers, caching and 401 handling built in; the referral call
     * uses it.
     */
    public class APIObjectRequest extends JsonObjectRequest {
        public APIObjectRequest(int method, String url, JSONObject jsonRequest, RequestFuture<JSONObject> future) {
            super(method, url, jsonRequest == null ? null : jsonRequest, future, future);
            // Caching is enabled in the constructor, so callers need not set it.
            setShouldCache(true);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return APIClient.this.getHeaders(super.getHeaders());
        }

        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            // Routes failures through handleNetworkError, so a 401 pauses the queue and schedules
            // a retry of this request.
            return super.parseNetworkError(handleNetworkError(this, volleyError));
        }
    }

    /**
     * A JsonRequest whose body is raw JSON text and whose reply is parsed into an org.json
     * JSONObject. It adds auth headers but does not override parseNetworkError, so its 401s are
     * delivered as plain errors.
     */
    public class GsonObjectRequest extends JsonRequest<JSONObject> {

        public GsonObjectRequest(int method, String url, JsonObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
        }

        public GsonObjectRequest(int method, String url, String jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest == null ? null : jsonRequest, listener, errorListener);
        }

        public GsonObjectRequest(int method, String url, JsonObject jsonRequest, RequestFuture<JSONObject> future) {
            super(method, url, jsonRequest == null ? null : jsonRequest.toString(), future, future);
        }

        public GsonObjectRequest(String url, String jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // Without an explicit method, a null body means GET and any body means POST.
            this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes the bytes with the charset named in the response's Content-Type header.
                String jsonText = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // The reply must be a JSON object; an empty body or a top-level array throws
                // JSONException and becomes a ParseError. Cache headers from the response decide
                // how long Volley may reuse it.
                return Response.success(new JSONObject(jsonText), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Uses the same shared header builder as every other request in this class.
            return APIClient.this.getHeaders(super.getHeaders());
        }
    }

    /**
     * Returns the static session shared by all instances.
     */
    public Session getSession() {
        return session;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the session for all instances, and for any queued request whose headers have not
     * yet been built.
     */
    public void setSession(Session session) {
        APIClient.session = session;
    }

    /**
     * Only an error carrying a network response with status 401 qualifies, e.g. a 403 or a timeout
     * without a response returns false.
     */
    public static boolean isErrorRecoverable(VolleyError error) {
        return error != null && error.networkResponse != null
                && error.networkResponse.statusCode == 401;
    }
}
