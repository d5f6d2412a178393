/*
 * Serves an in-memory JSON database, parsed once from the seed.json resource next to the class,
 * over an HTTP server bound to loopback, and mutates that same object as requests arrive. Every
 * path reaches handle, which is synchronized on the instance along with the public accessors, so a
 * test's reads of the state never interleave with a request. handle parses any body as JSON,
 * answers /gateway with an HTML page, and otherwise strips the /api/v1 prefix and dispatches on
 * the remaining path in answer. The reply is always HTTP 200 with a "response" object whose
 * "success" is the string "true" or "false". A JSONException or RuntimeException while handling
 * becomes such a failure reply instead of an error status.
 */
package com.gallarex.delifood.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's backend, which cannot be had: a small server on 127.0.0.1 that answers
 * every endpoint of config/ApiClient from an in-memory state seeded from seed.json, in the JSON
 * shapes the app's parsers read. The bank gateway is a plain stand-in page that leaves payments
 * unpaid; only a caller of markPaid (a test) pays them. SMS codes are printed to standard output.
 *
 * Run: java ... com.gallarex.delifood.backend.Backend [port]   (8080 by default)
 */
public final class Backend {

    private static final String API = "/api/v1";
    private final HttpServer server;
    private final JSONObject db;
    private final Map<String, String> smsByPhone = new HashMap<>();
    private final Random random = new Random();
    private int requests;

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on " + backend.url());
    }

    public Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to this phone (activation or password reset). */
    public synchronized String sms(String phone) {
        return smsByPhone.get(phone);
    }

    /** The bank's confirmation: pays the gateway payment with this authority. */
    public synchronized void markPaid(String authority) throws JSONException {
        JSONObject payment = find("payments", "au", authority);
        if (payment == null || payment.getString("status").equals("ok"))
            return;
        payment.put("status", "ok");
        if (payment.has("charge")) {
            JSONObject user = find("users", "id", payment.getInt("user_id"));
            user.put("wallet", String.valueOf(Double.parseDouble(user.getString("wallet")) + payment.getDouble("amount")));
        }
    }

    /** How many requests have come in so far. */
    public synchronized int requests() {
        return requests;
    }

    /** The state, for a test's look at what the app changed. */
    public synchronized JSONObject state() {
        return db;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        requests++;
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String reply;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            JSONObject post = body.size() == 0 ? new JSONObject() : new JSONObject(body.toString("UTF-8"));
            if (path.equals("/gateway")) {
                JSONObject payment = find("payments", "au", query.get("au"));
                send(exchange, "text/html", "<html><body><h1>Bank gateway (stand-in)</h1><p>"
                        + (payment == null ? "unknown payment" : payment.getString("status").equals("ok") ? "paid" : "unpaid")
                        + "</p></body></html>");
                return;
            }
            reply = answer(path.startsWith(API) ? path.substring(API.length()) : path, query, post).toString();
        } catch (JSONException | RuntimeException e) {
            reply = fail("bad request: " + e.getMessage()).toString();
        }
        send(exchange, "application/json", reply);
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null)
            return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }

    private JSONObject answer(String path, Map<String, String> q, JSONObject post) throws JSONException {
        switch (path) {
            case "/top-restaurants":
                return ok("top_restaurants", restaurants(r -> r.getDouble("rate") >= 4.2));
            case "/restaurants-cat":
                return ok("restaurants", restaurants(r -> r.getInt("category_id") == Integer.parseInt(q.get("cat_id"))));
            case "/restaurants-point":
                return ok("restaurants", restaurants(r -> between(r.getDouble("longitude"), q.get("MinLon"), q.get("MaxLon"))
                        && between(r.getDouble("latitude"), q.get("MinLat"), q.get("MaxLat"))));
            case "/restaurant": {
                JSONArray found = restaurants(r -> r.getInt("id") == Integer.parseInt(q.get("res_id")));
                if (found.length() == 0)
                    return new JSONObject().put("response", new JSONObject().put("success", "false"))
                            .put("msg", new JSONArray().put(new JSONObject().put("msg", "رستوران پیدا نشد")));
                return ok("restaurant", found);
            }
            case "/offed-res": {
                JSONArray off = new JSONArray();
                for (JSONObject d : each("restaurant_discounts"))
                    off.put(new JSONObject().put("id", d.getInt("restaurant_id")).put("menu_off", d.getString("menu_off"))
                            .put("food_off", d.getString("food_off")));
                return ok("off_restaurants", off);
            }
            case "/res-pcat": {
                int main = Integer.parseInt(q.get("pcat_id"));
                return ok("restaurants", restaurants(r -> find("categories", "id", r.getInt("category_id")).getInt("parent") == main));
            }
            case "/category": {
                int parent = Integer.parseInt(q.get("p_id"));
                JSONArray list = new JSONArray();
                for (JSONObject c : each("categories"))
                    if (c.getInt("parent") == parent)
                        list.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("pic", c.getString("pic")));
                if (list.length() == 0)
                    return new JSONObject().put("response", new JSONObject().put("success", "false").put("msg", "دسته‌ای پیدا نشد"))
                            .put("msg", new JSONArray().put(new JSONObject().put("msg", "دسته‌ای پیدا نشد")));
                return ok("categories", list);
            }
            case "/menus": {
                JSONArray list = new JSONArray();
                for (JSONObject m : each("menus"))
                    if (m.getInt("restaurant_id") == Integer.parseInt(q.get("res_id")))
                        list.put(new JSONObject().put("id", m.getInt("id")).put("name", m.getString("name")).put("off_percent", m.getString("off_percent")));
                return list.length() == 0 ? fail("منویی ثبت نشده است") : ok("menus", list);
            }
            case "/foods":
            case "/favorite-foods": {
                boolean favorites = path.equals("/favorite-foods");
                JSONArray foods = new JSONArray(), recommended = new JSONArray();
                JSONArray favoriteIds = db.getJSONArray("favorite_foods");
                for (JSONObject f : each("foods")) {
                    boolean wanted = favorites ? contains(favoriteIds, f.getInt("id")) : f.getInt("menu_id") == Integer.parseInt(q.get("men_id"));
                    if (!wanted)
                        continue;
                    foods.put(food(f, favorites));
                    JSONArray options = new JSONArray();
                    JSONArray ids = f.getJSONArray("recommended");
                    for (int i = 0; i < ids.length(); i++)
                        options.put(food(find("foods", "id", ids.getInt(i)), false).put("pivot", new JSONObject().put("food_id", f.getInt("id"))));
                    recommended.put(options);
                }
                return with(ok(favorites ? "favorite_foods" : "foods", foods), "recommended", recommended);
            }
            case "/comments-res": {
                JSONArray list = new JSONArray();
                for (JSONObject c : each("comments"))
                    if (c.getInt("restaurant_id") == Integer.parseInt(q.get("res_id"))) {
                        JSONObject author = find("users", "id", c.getInt("user_id"));
                        list.put(new JSONObject().put("id", c.getInt("id")).put("text", c.getString("text")).put("rate", c.getString("rate"))
                                .put("created_at", c.getString("created_at")).put("name", author.getString("name")).put("family", author.getString("family")));
                    }
                return ok("comments", list);
            }
            case "/comments-count": {
                Map<Integer, Integer> counts = new HashMap<>();
                for (JSONObject c : each("comments"))
                    counts.merge(c.getInt("restaurant_id"), 1, Integer::sum);
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, Integer> e : counts.entrySet())
                    list.put(new JSONObject().put("restaurant_id", e.getKey()).put("cnt", e.getValue()));
                return ok("comments_count", list);
            }
            case "/admin-msg":
                return ok("adminMsg", new JSONObject().put("message", db.getString("admin_message")));
            case "/search-restaurant": {
                String name = q.getOrDefault("res_name", "").trim();
                JSONArray found = restaurants(r -> !name.isEmpty() && r.getString("name").contains(name));
                return found.length() == 0 ? fail("رستورانی پیدا نشد") : ok("search_restaurants", found);
            }
            case "/user/signin":
                return signIn(post);
            case "/user":
                return register(post);
            case "/user/activate": {
                JSONObject user = find("users", "activation_code", post.getString("sms_code"));
                if (user == null)
                    return fail("کد فعال‌سازی درست نیست");
                user.put("active", true).remove("activation_code");
                return ok("msg", "حساب شما فعال شد");
            }
            case "/password-sms": {
                JSONObject user = find("users", "phone", post.getString("phone"));
                if (user == null)
                    return fail("این شماره ثبت نشده است");
                user.put("reset_code", sendSms(user.getString("phone")));
                return ok("msg", "کد بازیابی پیامک شد");
            }
            case "/password-reset": {
                JSONObject user = find("users", "reset_code", post.getString("reset_token"));
                if (user == null)
                    return fail("کد بازیابی درست نیست");
                user.put("password", post.getString("password")).remove("reset_code");
                return ok("msg", "رمز عوض شد");
            }
            case "/orders-uid":
                return orders(post.getInt("user_id"), post.optString("delivered").equals("true"));
            case "/payments-uid": {
                JSONArray list = new JSONArray();
                for (JSONObject p : each("payments"))
                    if (p.getInt("user_id") == post.getInt("user_id"))
                        list.put(new JSONObject().put("created_at", p.getString("created_at")).put("order_id", p.getString("order_id"))
                                .put("amount", p.getString("amount")).put("au", p.getString("au")).put("status", p.getString("status")));
                return ok("payments", list);
            }
            case "/eventdiscounts": {
                JSONArray list = new JSONArray();
                for (JSONObject d : each("discount_codes"))
                    if (d.getString("kind").equals("event")) {
                        JSONObject f = find("foods", "id", d.getInt("food_id"));
                        list.put(new JSONObject().put("percent", d.getDouble("percent")).put("food_name", f.getString("name"))
                                .put("restaurant_name", restaurantOf(f).getString("name")).put("code", d.getString("code")));
                    }
                return ok("evet_discounts", list);
            }
            case "/discountcodes-uid": {
                String kind = post.optString("introducer").equals("true") ? "introducer" : "overbought";
                JSONArray list = new JSONArray();
                for (JSONObject d : each("discount_codes"))
                    if (d.getString("kind").equals(kind) && d.getInt("user_id") == post.getInt("user_id"))
                        list.put(new JSONObject().put("amount", d.getDouble("amount")).put("code", d.getString("code")));
                return ok("discount_codes", list);
            }
            case "/discount-code":
                return checkCode(q.get("dis_code"), Integer.parseInt(q.get("uid")));
            case "/comment": {
                JSONArray comments = db.getJSONArray("comments");
                comments.put(new JSONObject().put("id", comments.length() + 1).put("restaurant_id", post.getInt("restaurant_id"))
                        .put("user_id", post.getInt("user_id")).put("rate", String.valueOf(Math.round(post.getDouble("rate"))))
                        .put("text", post.getString("text")).put("created_at", now()));
                return ok("msg", "نظر شما ثبت شد");
            }
            case "/account-charge": {
                JSONObject user = find("users", "id", post.getInt("user_id"));
                double amount = Double.parseDouble(post.getString("amount"));
                if (user == null || amount < 1000)
                    return new JSONObject().put("response", new JSONObject().put("success", "false")
                            .put("msg", new JSONArray().put("مبلغ یا کاربر درست نیست")));
                return ok("url", gateway(user.getInt("id"), "0", amount).put("charge", true).getString("url"));
            }
            case "/pay":
                return pay(post);
            default:
                return fail("no such endpoint: " + path);
        }
    }

    private JSONObject signIn(JSONObject post) throws JSONException {
        JSONObject user = post.has("token") ? find("users", "token", post.getString("token")) : find("users", "phone", post.optString("phone"));
        if (user == null || (!post.has("token") && !user.getString("password").equals(post.optString("password"))))
            return new JSONObject().put("response", new JSONObject().put("success", "false")
                    .put("errors", new JSONArray().put(post.has("token") ? "لطفا دوباره وارد شوید" : "شماره یا رمز اشتباه است")));
        if (!user.getBoolean("active"))
            return fail("حساب شما هنوز فعال نشده است");
        if (!user.has("token"))
            user.put("token", UUID.randomUUID().toString());
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "name", "family", "user_code", "address", "wallet"})
            out.put(key, user.get(key));
        return new JSONObject().put("response", new JSONObject().put("success", "true").put("user", out)
                .put("first_order", user.getBoolean("first_order")).put("token", user.getString("token")));
    }

    private JSONObject register(JSONObject post) throws JSONException {
        if (find("users", "phone", post.getString("phone")) != null)
            return new JSONObject().put("response", new JSONObject().put("success", "false")
                    .put("errors", new JSONArray().put("این شماره قبلا ثبت شده است")));
        JSONArray users = db.getJSONArray("users");
        JSONObject user = new JSONObject().put("id", users.length() + 1).put("name", post.getString("name"))
                .put("family", post.getString("family")).put("address", post.getString("address"))
                .put("phone", post.getString("phone")).put("password", post.getString("password"))
                .put("user_code", "U" + (users.length() + 1) + random.nextInt(1000)).put("wallet", "0")
                .put("active", false).put("first_order", true);
        user.put("activation_code", sendSms(user.getString("phone")));
        users.put(user);
        return ok("msg", "کد فعال‌سازی پیامک شد");
    }

    private JSONObject orders(int userId, boolean finished) throws JSONException {
        JSONArray orders = new JSONArray(), foods = new JSONArray();
        for (JSONObject o : each("orders")) {
            int status = o.getInt("status");
            if (o.getInt("user_id") != userId || (status == 2 || status == 4) != finished)
                continue;
            JSONObject restaurant = find("restaurants", "id", o.getInt("restaurant_id"));
            orders.put(new JSONObject().put("id", o.getInt("id")).put("restaurant_id", o.getInt("restaurant_id"))
                    .put("restaurant_name", restaurant.getString("name")).put("shipping_cost", restaurant.getString("shipping_cost"))
                    .put("status", status).put("created_at", o.getString("created_at"))
                    .put("discount_amount", o.getString("discount_amount")).put("description", o.getString("description")));
            JSONArray lines = new JSONArray();
            for (int i = 0; i < o.getJSONArray("foods").length(); i++) {
                JSONObject line = o.getJSONArray("foods").getJSONObject(i);
                JSONObject f = find("foods", "id", line.getInt("id"));
                lines.put(new JSONObject().put("id", f.getInt("id")).put("name", f.getString("name"))
                        .put("offed_price", String.valueOf(offedPrice(f))).put("count", line.getInt("count")));
            }
            foods.put(lines);
        }
        return with(ok("orders", orders), "order_foods", foods);
    }

    private JSONObject checkCode(String code, int userId) throws JSONException {
        JSONObject d = find("discount_codes", "code", code);
        if (d == null || (d.has("user_id") && d.getInt("user_id") != userId))
            return fail("کد تخفیف معتبر نیست");
        JSONObject item = new JSONObject().put("code", d.getString("code"));
        if (d.getString("type").equals("percent")) {
            JSONObject f = find("foods", "id", d.getInt("food_id"));
            item.put("food_id", f.getInt("id")).put("percent", d.getString("percent")).put("food_name", f.getString("name"))
                    .put("restaurant_name", restaurantOf(f).getString("name"));
        } else
            item.put("amount", d.getString("amount"));
        return with(ok("discount", new JSONArray().put(item)), "type", d.getString("type"));
    }

    private JSONObject pay(JSONObject post) throws JSONException {
        JSONObject user = find("users", "id", post.getInt("user_id"));
        JSONArray cart = post.getJSONArray("shopping_cart");
        if (user == null || cart.length() == 0)
            return fail("سبد خرید خالی است");
        JSONObject restaurant = restaurantOf(find("foods", "id", cart.getJSONObject(0).getInt("id")));
        double total = Double.parseDouble(restaurant.getString("shipping_cost"));
        double discount = 0;
        JSONObject code = post.has("discount_code") ? find("discount_codes", "code", post.getString("discount_code")) : null;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject f = find("foods", "id", cart.getJSONObject(i).getInt("id"));
            double price = offedPrice(f) * cart.getJSONObject(i).getInt("count");
            if (code != null && code.getString("type").equals("percent") && code.getInt("food_id") == f.getInt("id"))
                discount += price * code.getDouble("percent") / 100;
            total += price;
        }
        if (code != null && code.getString("type").equals("amount"))
            discount = Math.min(total, code.getDouble("amount"));
        total -= discount;
        int method = post.getInt("payment_method");
        if (method == 1) {
            double wallet = Double.parseDouble(user.getString("wallet"));
            if (wallet < total)
                return fail("اعتبار شما کافی نیست");
            user.put("wallet", String.valueOf(wallet - total));
        }
        JSONArray orders = db.getJSONArray("orders");
        JSONObject order = new JSONObject().put("id", orders.length() + 1).put("user_id", user.getInt("id"))
                .put("restaurant_id", restaurant.getInt("id")).put("status", 0).put("created_at", now()).put("discount_amount", String.valueOf(discount))
                .put("description", post.optString("description")).put("address", post.optString("address"))
                .put("scheduled", post.optString("date") + " " + post.optString("time")).put("foods", cart);
        orders.put(order);
        user.put("first_order", false);
        if (method == 0)
            return ok("url", gateway(user.getInt("id"), String.valueOf(order.getInt("id")), total).getString("url"));
        return ok("msg", "سفارش شما ثبت شد، شماره سفارش " + order.getInt("id"));
    }

    private JSONObject gateway(int userId, String orderId, double amount) throws JSONException {
        String au = "A" + (1000000 + random.nextInt(9000000));
        JSONObject payment = new JSONObject().put("user_id", userId).put("created_at", now()).put("order_id", orderId)
                .put("amount", String.valueOf(amount)).put("au", au).put("status", "unpaid").put("url", url() + "/gateway?au=" + au);
        db.getJSONArray("payments").put(payment);
        return payment;
    }

    private String sendSms(String phone) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        smsByPhone.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    private JSONObject food(JSONObject f, boolean favorite) throws JSONException {
        JSONObject menu = find("menus", "id", f.getInt("menu_id"));
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "name", "description", "price", "pic", "contact_to_order", "off_percent", "menu_id"})
            out.put(key, f.get(key));
        out.put("restaurant_id", menu.getInt("restaurant_id"));
        if (favorite) {
            JSONObject restaurant = restaurantOf(f);
            out.put("res_name", restaurant.getString("name")).put("shipping_cost", restaurant.getString("shipping_cost"))
                    .put("menu_off", menu.getString("off_percent"));
        }
        return out;
    }

    private double offedPrice(JSONObject f) throws JSONException {
        double price = Double.parseDouble(f.getString("price"));
        price -= price * Double.parseDouble(f.getString("off_percent")) / 100;
        return price - price * Double.parseDouble(find("menus", "id", f.getInt("menu_id")).getString("off_percent")) / 100;
    }

    private JSONObject restaurantOf(JSONObject food) throws JSONException {
        return find("restaurants", "id", find("menus", "id", food.getInt("menu_id")).getInt("restaurant_id"));
    }

    private interface Filter {
        boolean test(JSONObject restaurant) throws JSONException;
    }

    private JSONArray restaurants(Filter filter) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject r : each("restaurants"))
            if (filter.test(r))
                list.put(r);
        return list;
    }

    private static boolean between(double value, String min, String max) {
        return value >= Double.parseDouble(min) && value <= Double.parseDouble(max);
    }

    private static boolean contains(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++)
            if (ids.getInt(i) == id)
                return true;
        return false;
    }

    private JSONObject[] each(String table) throws JSONException {
        JSONArray array = db.getJSONArray(table);
        JSONObject[] rows = new JSONObject[array.length()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = array.getJSONObject(i);
        return rows;
    }

    private JSONObject find(String table, String key, Object value) throws JSONException {
        for (JSONObject row : each(table))
            if (row.has(key) && String.valueOf(row.get(key)).equals(String.valueOf(value)))
                return row;
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject ok(String key, Object value) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("success", "true").put(key, value));
    }

    /** Adds one more field beside the first in the reply's response object. */
    private static JSONObject with(JSONObject reply, String key, Object value) throws JSONException {
        reply.getJSONObject("response").put(key, value);
        return reply;
    }

    private static JSONObject fail(String message) {
        return new JSONObject(Map.of("response", new JSONObject(Map.of("success", "false", "msg", message))));
    }
}
