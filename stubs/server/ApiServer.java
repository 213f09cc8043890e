/*
 * Stand-in for the app's back end: the mobile API (BuildConfig.API_ENDPOINT) and its OAuth token
 * endpoint (BuildConfig.LOGIN_ENDPOINT, password and refresh_token grants), served by one local
 * HTTP server. State lives in memory, seeded from seed.json beside this class.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {

    public static final int DEFAULT_PORT = 8089;
    public static final long EXPIRES_IN_SECONDS = 3600;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern NOW = Pattern.compile("now(?:([+-]\\d+)d)?");
    private static final String[] SSID_OPTION_NAMES = {"PERSONAL", "personalized", "FREEWIFI", "free_wifi",
            "BYKARMA", "free_wifi_by_karma", "KARMAWIFI", "karma_wifi", "custom", "custom"};
    private static final Color[] AVATAR_COLORS = {new Color(0x1E88E5), new Color(0xE53935),
            new Color(0x43A047), new Color(0xFB8C00), new Color(0x8E24AA)};

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    private final SecureRandom random = new SecureRandom();

    // account and the rest of the seeded state, in the wire's own field names
    private String password;
    private final JsonObject plans;
    private final JsonObject guests;
    private final JsonObject me;
    private final JsonObject notifications;
    private JsonObject billingAddress;
    private final JsonObject referral;
    private long kredits;
    private final JsonArray devices;
    private final JsonArray refuelProducts;
    private final JsonArray planProducts;
    private final JsonArray storeProducts;
    private final JsonArray sharedConnections;
    private final JsonArray usage;
    private JsonObject deviceToken;

    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Set<String> usedCardTokens = new HashSet<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, Integer> orderPolls = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<String> deviceActions = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private String orderOutcome = "payment_failed";
    private boolean declineCards;

    public static ApiServer start() throws IOException {
        return start(DEFAULT_PORT);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("ApiServer on " + server.baseUrl() + ", account " + server.email() + " / " + server.password());
    }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "ApiServer");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);

        JsonObject seed;
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        password = seed.get("password").getAsString();
        plans = (JsonObject) resolve("", seed.get("plans"));
        guests = (JsonObject) resolve("", seed.get("guests"));
        me = (JsonObject) resolve("", seed.get("me"));
        notifications = seed.getAsJsonObject("notifications");
        billingAddress = seed.getAsJsonObject("billing_address");
        referral = seed.getAsJsonObject("referral");
        kredits = seed.get("kredits").getAsLong();
        devices = (JsonArray) resolve("", seed.get("devices"));
        refuelProducts = seed.getAsJsonArray("products");
        planProducts = (JsonArray) resolve("", seed.get("subscription_products"));
        storeProducts = (JsonArray) resolve("", seed.get("store_subscription_products"));
        sharedConnections = (JsonArray) resolve("", seed.get("shared_connections"));
        usage = seed.getAsJsonArray("usage");
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return base;
    }

    // ---- for tests ----

    /** Every access token stops working; refresh tokens still work, so the app can refresh. */
    public synchronized void revokeAccessTokens() {
        accessTokens.clear();
    }

    /** Access and refresh tokens all stop working: the app has to sign in again. */
    public synchronized void revokeAllTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    public synchronized void revoke(String token) {
        accessTokens.remove(token);
        refreshTokens.remove(token);
    }

    public synchronized String email() {
        return me.get("email").getAsString();
    }

    public synchronized String password() {
        return password;
    }

    public synchronized JsonObject notifications() {
        return notifications.deepCopy();
    }

    public synchronized JsonObject me() {
        return me.deepCopy();
    }

    public synchronized JsonObject billingAddress() {
        return billingAddress.deepCopy();
    }

    public synchronized JsonArray devices() {
        return devices.deepCopy();
    }

    /** "GET me 200", "POST oauth2/token 400", ...: each call answered, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The device token the app registered for push messages last, or null. */
    public synchronized JsonObject deviceToken() {
        return deviceToken == null ? null : deviceToken.deepCopy();
    }

    /** "reboot <device id>", "shutdown <device id>", ... in the order the app asked for them. */
    public synchronized List<String> deviceActions() {
        return new ArrayList<>(deviceActions);
    }

    /**
     * Final state of orders polled from now on: "payment_failed" (the default, as nothing charges a
     * card here), "failed" or, set by a test alone, "paid".
     */
    public synchronized void setOrderOutcome(String code) {
        orderOutcome = code;
    }

    /** While true, adding a card is refused and orders paid by card end in "payment_failed". */
    public synchronized void declineCards(boolean decline) {
        declineCards = decline;
    }

    /** The subscription as billing leaves it: its status ("active", "suspended", ...) and this cycle's usage in bytes. */
    public synchronized void setSubscriptionState(String status, long billingCycleUsage) {
        JsonObject subscription = me.getAsJsonObject("subscription");
        subscription.addProperty("status", status);
        subscription.addProperty("active", status.equals("active") || status.equals("cancelled"));
        subscription.addProperty("billing_cycle_usage", billingCycleUsage);
    }

    /** The account pays for the plan, as a paid order for it leaves it: active, its data cap, the premium features. */
    public synchronized void subscribe(String planCode) {
        fulfil(product(planCode));
    }

    /** The account's way to pay, in place of its card: "paypal", or null for none yet. */
    public synchronized void setPaymentOption(String type) {
        me.add("payment_options", new JsonArray());
        if (type != null) {
            JsonObject option = new JsonObject();
            option.addProperty("type", type);
            me.getAsJsonArray("payment_options").add(option);
        }
    }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, params(exchange.getRequestURI().getRawQuery()), body, auth);
                calls.add(exchange.getRequestMethod() + " " + path + " " + reply.status);
            }
        } catch (RuntimeException e) {
            reply = error(400, "invalid_request", String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        if (reply.status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private Reply route(String method, String path, Map<String, String> query, String body, String auth) {
        String call = method + " " + path;
        Matcher m;
        if (call.equals("POST oauth2/token")) {
            return token(params(body));
        }
        if (method.equals("GET") && path.startsWith("avatars/")) {
            byte[] image = avatars.get(path);
            return image == null ? error(404, "not_found", "No such avatar.")
                    : new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
        }
        JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (call.equals("POST reset_password")) {
            String email = string(in, "email");
            if (email == null || !email.equalsIgnoreCase(me.get("email").getAsString())) {
                return error(404, "not_found", "No account uses that email address.");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "We've sent instructions for resetting your password to " + email + ".");
            return json(200, reply);
        }
        Long expiry = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7).trim()) : null;
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return error(401, "invalid_token", "The access token is missing, unknown, expired or revoked.");
        }

        switch (call) {
            case "GET me":
                return wrap("me", me);
            case "PUT me":
                return updateMe(in.getAsJsonObject("me"));
            case "POST change_password":
                return changePassword(in.getAsJsonObject("change_password"));
            case "PUT notifications/device_tokens":
                return deviceToken(in.getAsJsonObject("device_token"));
            case "GET notifications":
                return wrap("notifications", notifications);
            case "PUT notifications":
                for (String kind : new String[] {"email", "push"}) {
                    JsonObject sent = in.getAsJsonObject("notifications").getAsJsonObject(kind);
                    if (sent != null) {
                        for (Map.Entry<String, JsonElement> entry : sent.entrySet()) {
                            notifications.getAsJsonObject(kind).addProperty(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
                return wrap("notifications", notifications);
            case "GET shared_connections":
                return wrap("shared_connections", sharedConnections);
            case "GET products":
                return wrap("products", refuelProducts);
            case "GET products/subscription":
                return wrap("products", subscriptionProducts());
            case "GET products/store-subscriptions":
                return wrap("products", storeProducts);
            case "GET devices":
                return wrap("devices", devices);
            case "PUT private_mode":
                return privateMode(in.getAsJsonObject("device"));
            case "PUT ssid_options":
                return ssidOption(in.getAsJsonObject("device"));
            case "GET referrals": {
                JsonObject reply = new JsonObject();
                reply.add("referral", referral);
                JsonObject balance = new JsonObject();
                balance.addProperty("balance", kredits);
                reply.add("kredits", balance);
                return json(200, reply);
            }
            case "GET billing_address":
                return wrap("billing_address", billingAddress);
            case "PUT billing_address":
                for (String key : new String[] {"full_name", "address"}) {
                    String value = string(in.getAsJsonObject("billing_address"), key);
                    if (value != null && value.trim().isEmpty()) {
                        return error(422, "invalid_billing_address", "The full name and street are required.");
                    }
                }
                for (Map.Entry<String, JsonElement> entry : in.getAsJsonObject("billing_address").entrySet()) {
                    billingAddress.add(entry.getKey(), entry.getValue());
                }
                return wrap("billing_address", billingAddress);
            case "PUT avatar":
                return avatar(in.getAsJsonObject("avatar"));
            case "POST credit_card":
                return creditCard(string(in, "stripe_single_use_token"));
            case "GET subscription":
                return wrap("subscription", me.getAsJsonObject("subscription"));
            case "POST orders":
                return createOrder(in.getAsJsonObject("order"));
            case "GET usage":
                return usage(query);
            default:
                break;
        }
        if ((m = match("GET ssid_options/([^/]+)", call)) != null) {
            JsonObject device = device(m.group(1));
            return device == null ? error(404, "not_found", "No such device.") : wrap("device", device);
        }
        if ((m = match("GET guests/([^/]*)", call)) != null) {
            List<String> sessions = new ArrayList<>();
            for (String id : m.group(1).split(",")) {
                if (!decode(id).trim().isEmpty()) {
                    sessions.add(decode(id).trim());
                }
            }
            JsonArray found = new JsonArray();
            for (Map.Entry<String, JsonElement> guest : guests.entrySet()) {
                for (JsonElement session : guest.getValue().getAsJsonObject().getAsJsonArray("sessions")) {
                    if (sessions.contains(string(session.getAsJsonObject(), "uuid")) && !found.contains(guest.getValue())) {
                        found.add(guest.getValue());
                    }
                }
            }
            return wrap("guests", found);
        }
        if ((m = match("POST devices/([^/]+)/(shutdown|sleep|reboot)", call)) != null) {
            JsonObject device = device(m.group(1));
            if (device == null) {
                return error(404, "not_found", "No such device.");
            }
            deviceActions.add(m.group(2) + " " + device.get("id").getAsString());
            if (!m.group(2).equals("reboot")) {
                device.getAsJsonObject("status").addProperty("online", false);
            }
            return wrap("device", device);
        }
        if ((m = match("GET orders/([^/]+)/state", call)) != null) {
            return orderState(m.group(1));
        }
        if ((m = match("POST subscriptions/downgrade/([^/]+)", call)) != null) {
            return downgrade(m.group(1));
        }
        if ((m = match("POST (store/)?subscriptions/([^/]+)/(unsubscribe|cancel_unsubscribe|cancel_downgrade)", call)) != null) {
            return changeSubscription(me.getAsJsonObject(m.group(1) == null ? "subscription" : "store_subscription"),
                    m.group(2), m.group(3));
        }
        return error(404, "not_found", "No such call: " + call);
    }

    // ---- OAuth ----

    private Reply token(Map<String, String> form) {
        String grant = form.get("grant_type");
        if ("password".equals(grant)) {
            if (!me.get("email").getAsString().equalsIgnoreCase(form.get("username")) || !password.equals(form.get("password"))) {
                return error(400, "invalid_grant", "The email or password is incorrect.");
            }
            String refresh = "rt_" + randomId(32);
            refreshTokens.add(refresh);
            return issue(refresh);
        } else if ("refresh_token".equals(grant)) {
            // The same refresh token stays valid: the app never stores the one a refresh returns.
            if (!refreshTokens.contains(form.get("refresh_token"))) {
                return error(400, "invalid_grant", "The refresh token is unknown or revoked.");
            }
            return issue(form.get("refresh_token"));
        }
        return error(400, grant == null ? "invalid_request" : "unsupported_grant_type", "Unsupported grant_type: " + grant);
    }

    private Reply issue(String refresh) {
        String access = "at_" + randomId(32);
        accessTokens.put(access, System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", access);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", EXPIRES_IN_SECONDS);
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("scope", "mobile");
        return json(200, reply);
    }

    // ---- account ----

    private Reply updateMe(JsonObject sent) {
        String email = string(sent, "email");
        if (email != null && !email.contains("@")) {
            return error(422, "invalid_email", "That email address is not valid.");
        }
        JsonObject reply = new JsonObject();
        for (String key : new String[] {"email", "name"}) {
            if (string(sent, key) != null && string(sent, key).trim().isEmpty()) {
                return error(422, "invalid_" + key, "The " + key + " is empty.");
            }
        }
        for (String key : new String[] {"email", "name"}) {
            if (string(sent, key) != null) {
                me.addProperty(key, string(sent, key).trim());
            }
            reply.add(key, me.get(key));
        }
        return wrap("me", reply);
    }

    private Reply changePassword(JsonObject sent) {
        if (!password.equals(string(sent, "current_password"))) {
            return error(422, "invalid_password", "The current password is incorrect.");
        }
        String newPassword = string(sent, "new_password");
        if (newPassword == null || newPassword.isEmpty()) {
            return error(422, "invalid_password", "The new password is empty.");
        }
        password = newPassword;
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Your password has been changed.");
        return json(200, reply);
    }

    private Reply deviceToken(JsonObject sent) {
        if (string(sent, "gcm_token") == null || string(sent, "gcm_token").isEmpty()) {
            return error(422, "invalid_token", "gcm_token is missing.");
        }
        deviceToken = new JsonObject();
        deviceToken.addProperty("user_i_d", me.get("id").getAsString());
        deviceToken.addProperty("gcm_token", string(sent, "gcm_token"));
        deviceToken.addProperty("environment", string(sent, "environment"));
        JsonObject reply = deviceToken.deepCopy();
        reply.add("device_token", deviceToken);
        return json(200, reply);
    }

    private Reply avatar(JsonObject sent) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(string(sent, "file"));
        } catch (RuntimeException e) {
            return error(422, "invalid_file", "The avatar is not base64.");
        }
        String fileName = string(sent, "filename") == null ? "avatar.jpeg" : string(sent, "filename").replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "avatars/" + randomId(8) + "-" + fileName;
        avatars.put(path, image);
        me.addProperty("avatar_url", base + "/" + path);
        JsonObject uploaded = new JsonObject();
        uploaded.addProperty("filename", fileName);
        uploaded.addProperty("url", base + "/" + path);
        return wrap("avatar", uploaded);
    }

    private Reply creditCard(String cardToken) {
        if (cardToken == null || !cardToken.startsWith("tok_") || cardToken.split("_").length != 4 || usedCardTokens.contains(cardToken)) {
            return error(422, "invalid_token", "The card token is missing, malformed or already used.");
        }
        usedCardTokens.add(cardToken);
        if (declineCards) {
            return error(402, "card_declined", "The card was declined.");
        }
        // The card service's token id carries the card's last four digits and brand: tok_<last4>_<Brand>_<random>.
        String[] parts = cardToken.split("_");
        JsonObject card = new JsonObject();
        card.addProperty("type", "credit_card");
        card.addProperty("partial_number", parts[1]);
        card.addProperty("card_type", parts[2].replace('-', ' '));
        // The new card becomes the account's payment method, in place of any card or PayPal.
        me.add("payment_options", new JsonArray());
        me.getAsJsonArray("payment_options").add(card);
        return wrap("credit_card", card);
    }

    // ---- devices ----

    private JsonObject device(String id) {
        for (JsonElement device : devices) {
            if (device.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(decode(id))) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply privateMode(JsonObject sent) {
        JsonObject device = device(string(sent, "id"));
        if (device == null) {
            return error(404, "not_found", "No such device.");
        }
        if (!device.get("supports_private_mode").getAsBoolean() || !me.get("can_use_private_mode").getAsBoolean()) {
            return error(422, "private_mode_unavailable", "Private mode is not available for this device.");
        }
        boolean on = sent.has("private_mode") ? sent.get("private_mode").getAsBoolean() : device.get("private_mode").getAsBoolean();
        String passphrase = string(sent, "passphrase");
        if (passphrase != null && !passphrase.isEmpty() && (passphrase.length() < 8 || passphrase.length() > 63)) {
            return error(422, "invalid_passphrase", "A passphrase has 8 to 63 characters.");
        }
        if (passphrase != null && !passphrase.isEmpty()) {
            device.addProperty("passphrase", passphrase);
        } else if (on && string(device, "passphrase").isEmpty()) {
            device.addProperty("passphrase", randomId(12));
        }
        device.addProperty("private_mode", on);
        return wrap("device", device);
    }

    private Reply ssidOption(JsonObject sent) {
        JsonObject device = device(string(sent, "id"));
        if (device == null) {
            return error(404, "not_found", "No such device.");
        }
        String option = null;
        for (int i = 0; i < SSID_OPTION_NAMES.length; i++) {
            if (SSID_OPTION_NAMES[i].equalsIgnoreCase(string(sent, "ssid_option"))) {
                option = SSID_OPTION_NAMES[i | 1];
            }
        }
        JsonObject options = device.getAsJsonObject("ssid_options");
        String name = options.has(option == null ? "" : option) ? options.get(option).getAsString() : null;
        if ("custom".equals(option) && string(sent, "new_ssid") != null && !string(sent, "new_ssid").trim().isEmpty()) {
            name = string(sent, "new_ssid").trim();
            if (name.length() > 32 || !me.get("can_use_custom_ssid").getAsBoolean()) {
                return error(422, "invalid_ssid", "A custom network name has at most 32 characters.");
            }
            options.addProperty("custom", name);
        }
        if (name == null) {
            return error(422, "invalid_ssid_option", "Unknown network name option: " + string(sent, "ssid_option"));
        }
        device.addProperty("ssid_option", option);
        device.addProperty("ssid", name);
        return wrap("device", device);
    }

    // ---- store ----

    private JsonArray subscriptionProducts() {
        // Plans are offered relative to the current one, which the app adds to the list itself.
        JsonObject current = me.getAsJsonObject("subscription").getAsJsonObject("plan");
        JsonArray products = new JsonArray();
        for (JsonElement element : planProducts) {
            JsonObject product = element.getAsJsonObject().deepCopy();
            if (product.has("plan")) {
                JsonObject plan = product.getAsJsonObject("plan");
                if (current != null && plan.get("code").equals(current.get("code"))) {
                    continue;
                }
                product.addProperty("type", current == null ? "subscription"
                        : plan.get("monthly_price").getAsDouble() < current.get("monthly_price").getAsDouble() ? "downgrade" : "upgrade");
            }
            products.add(product);
        }
        return products;
    }

    private JsonObject product(String code) {
        for (JsonArray list : Arrays.asList(refuelProducts, planProducts, storeProducts)) {
            for (JsonElement product : list) {
                if (product.getAsJsonObject().get("code").getAsString().equals(code)) {
                    return product.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private Reply createOrder(JsonObject sent) {
        JsonObject product = product(string(sent, "product_code"));
        if (product == null) {
            return error(422, "unknown_product", "No product has the code " + string(sent, "product_code") + ".");
        }
        if (product.has("seats") && product.get("seats").getAsInt() <= 0) {
            return error(418, "no_seats", "There are no seats left for " + product.get("name").getAsString() + ".");
        }
        JsonObject order = new JsonObject();
        order.addProperty("uuid", randomId(32));
        order.addProperty("state", "processing");
        order.addProperty("product_code", product.get("code").getAsString());
        String paymentType = string(sent, "payment_option") == null ? "null" : string(sent, "payment_option").toLowerCase(Locale.ROOT);
        order.addProperty("payment_option", paymentType);
        for (JsonElement option : me.getAsJsonArray("payment_options")) {
            if (paymentType.equals(string(option.getAsJsonObject(), "type"))) {
                order.add("credit_card", option.deepCopy());
            }
        }
        order.addProperty("total", Math.round((product.get("price").getAsDouble() - product.get("discount").getAsDouble()) * 100));
        orders.put(order.get("uuid").getAsString(), order);
        return wrap("order", order);
    }

    private Reply orderState(String uuid) {
        JsonObject order = orders.get(uuid);
        if (order == null) {
            return error(404, "not_found", "No such order.");
        }
        int polls = orderPolls.merge(uuid, 1, Integer::sum);
        if (polls > 1 && order.get("state").getAsString().equals("processing")) {
            // Settled on the second poll: no payment method of that kind, or a declined card, fails the payment.
            String outcome = orderOutcome;
            if (!order.has("credit_card") || (declineCards && order.get("payment_option").getAsString().equals("credit_card"))) {
                outcome = "payment_failed";
            }
            order.addProperty("state", outcome);
            if (outcome.equals("paid")) {
                fulfil(product(order.get("product_code").getAsString()));
            }
        }
        JsonObject state = new JsonObject();
        state.add("code", order.get("state"));
        return wrap("state", state);
    }

    private void fulfil(JsonObject product) {
        long increase = product.get("balance_increase").getAsLong();
        if (product.has("seats")) {
            product.addProperty("seats", product.get("seats").getAsInt() - 1);
        }
        JsonObject subscription = me.getAsJsonObject("subscription");
        if (storeProducts.contains(product)) {
            activate(me.getAsJsonObject("store_subscription"), product.getAsJsonObject("plan"));
        } else if (product.has("plan")) {
            activate(subscription, product.getAsJsonObject("plan"));
            subscription.add("data_cap", product.getAsJsonObject("plan").get("data_cap"));
        } else if (planProducts.contains(product)) {
            subscription.addProperty("data_cap", subscription.get("data_cap").getAsLong() + increase);
        } else {
            me.addProperty("balance", me.get("balance").getAsLong() + increase);
        }
    }

    private void activate(JsonObject subscription, JsonObject plan) {
        if (!"active".equals(string(subscription, "status"))) {
            subscription.addProperty("starts_at", date(0));
            subscription.addProperty("next_billing_day", date(30));
        }
        subscription.add("plan", plan.deepCopy());
        subscription.addProperty("status", "active");
        subscription.addProperty("active", true);
        me.addProperty("can_use_private_mode", true);
        me.addProperty("can_use_custom_ssid", true);
        subscription.remove("cancelled_at");
        subscription.remove("ends_at");
        subscription.remove("planned_change");
    }

    private Reply downgrade(String productCode) {
        JsonObject subscription = me.getAsJsonObject("subscription");
        JsonObject product = product(productCode);
        JsonObject current = subscription.getAsJsonObject("plan");
        if (product == null || !product.has("plan") || current == null || !planProducts.contains(product)
                || product.getAsJsonObject("plan").get("monthly_price").getAsDouble() >= current.get("monthly_price").getAsDouble()) {
            return error(422, "invalid_downgrade", "That plan is not a downgrade of the current one.");
        }
        JsonObject change = new JsonObject();
        change.add("old_plan", current.deepCopy());
        change.add("new_plan", product.getAsJsonObject("plan").deepCopy());
        change.add("applied_at", subscription.get("next_billing_day"));
        change.addProperty("change_type", "downgrade");
        subscription.add("planned_change", change);
        return wrap("subscription", subscription);
    }

    private Reply changeSubscription(JsonObject subscription, String id, String action) {
        if (!subscription.get("id").getAsString().equals(decode(id))) {
            return error(404, "not_found", "No such subscription.");
        }
        String status = string(subscription, "status");
        if (action.equals("unsubscribe") && status.equals("active")) {
            subscription.addProperty("status", "cancelled");
            subscription.addProperty("cancelled_at", date(0));
            subscription.add("ends_at", subscription.has("next_billing_day") ? subscription.get("next_billing_day") : new JsonPrimitive(date(30)));
        } else if (action.equals("cancel_unsubscribe") && status.equals("cancelled")) {
            subscription.addProperty("status", "active");
            subscription.remove("cancelled_at");
            subscription.remove("ends_at");
        } else if (action.equals("cancel_downgrade") && subscription.has("planned_change")) {
            subscription.remove("planned_change");
        } else {
            return error(422, "invalid_state", "Cannot " + action + " a subscription that is " + status + ".");
        }
        return wrap("subscription", subscription);
    }

    // ---- usage ----

    private Reply usage(Map<String, String> query) {
        String timeframe = query.getOrDefault("timeframe", "daily").toLowerCase(Locale.ROOT);
        int days = timeframe.startsWith("week") ? 7 : timeframe.startsWith("month") ? 30 : 1;
        int buckets = timeframe.startsWith("week") ? 4 : timeframe.startsWith("month") ? 3 : 7;
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone(query.getOrDefault("timezone", "UTC")));
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long[][] sums = new long[buckets][2];
        for (JsonElement row : usage) {
            int bucket = row.getAsJsonArray().get(0).getAsInt() / days;
            if (bucket < buckets) {
                sums[bucket][0] += row.getAsJsonArray().get(1).getAsLong();
                sums[bucket][1] += row.getAsJsonArray().get(2).getAsLong();
            }
        }
        JsonObject entries = new JsonObject();
        for (int bucket = buckets - 1; bucket >= 0; bucket--) {
            Calendar start = (Calendar) today.clone();
            start.add(Calendar.DAY_OF_YEAR, -(bucket * days + days - 1));
            JsonArray pair = new JsonArray();
            pair.add(sums[bucket][0]);
            pair.add(sums[bucket][1]);
            entries.add(String.valueOf(start.getTimeInMillis() / 1000), pair);
        }
        return wrap("usage", entries);
    }

    // ---- helpers ----

    /** Seed references: "now±Nd" dates, plan codes, guest ids and server-relative avatar paths. */
    private JsonElement resolve(String key, JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(resolve(entry.getKey(), entry.getValue()));
            }
            return element;
        }
        if (element.isJsonArray()) {
            JsonArray resolved = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                resolved.add(resolve(key, item));
            }
            return resolved;
        }
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            return element;
        }
        String text = element.getAsString();
        Matcher now = NOW.matcher(text);
        if (now.matches()) {
            return new JsonPrimitive(date(now.group(1) == null ? 0 : Integer.parseInt(now.group(1))));
        } else if (key.endsWith("plan") && plans.has(text)) {
            return plans.get(text).deepCopy();
        } else if (key.startsWith("guest") && guests.has(text)) {
            return guests.get(text).deepCopy();
        } else if (key.equals("avatar_url") && text.startsWith("/")) {
            avatars.put(text.substring(1), placeholderAvatar(AVATAR_COLORS[avatars.size() % AVATAR_COLORS.length]));
            return new JsonPrimitive(base + text);
        }
        return element;
    }

    /** A plain filled circle, one colour per person. */
    private static byte[] placeholderAvatar(Color color) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(color);
        graphics.fillOval(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The date format the app parses: yyyy-MM-dd'T'HH:mm:ss.SSSZ, in UTC. */
    private static String date(int daysFromNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
    }

    private String randomId(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append("0123456789abcdef".charAt(random.nextInt(16)));
        }
        return id.toString();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Matcher match(String pattern, String call) {
        Matcher matcher = Pattern.compile(pattern).matcher(call);
        return matcher.matches() ? matcher : null;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return params;
    }

    private static Reply wrap(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(key, value);
        return json(200, reply);
    }

    private static Reply json(int status, JsonObject body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String code, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        body.addProperty("error_description", description);
        return json(status, body);
    }
}
