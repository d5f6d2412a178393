/*
 * Turns the server's JSON replies into the app's model objects and keeps them on one shared
 * instance. Every parse method reads a top-level "response" object and checks that its "success"
 * value is the string "true". If it is, the method builds the models; if not, it copies an error
 * text into errorMessage. parseUser is the only method that sets session, and parsePayments,
 * parseDiscounts, parseOrders, getDiscountsOfType and getFormattedWallet all work through it, so a
 * login reply must be parsed first. After a parse, callers read success, loggedIn and errorMessage
 * to learn the outcome.
 */
package com.gallarex.delifood.api;

import com.gallarex.delifood.api.detail.Dish;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.api.model.Order;
import com.gallarex.delifood.api.model.OrderStatus;
import com.gallarex.delifood.api.model.User;
import com.gallarex.delifood.api.model.discount.AmountDiscount;
import com.gallarex.delifood.api.model.discount.Discount;
import com.gallarex.delifood.api.model.discount.FoodDiscount;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.NumberFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseParser {
    /**
     * Last error text for the UI. It starts as the offline message, then is replaced by server
     * text, or reset to the offline message on a JSON error.
     */
    public String errorMessage;
    public boolean loggedIn;
    /**
     * Set false at the start of each list or user parse, and set true once a reply with a readable
     * success flag has been handled. parseSuccess leaves it alone.
     */
    public boolean success;

    /**
     * The logged-in user, set only by parseUser. The other parse methods store their lists on it.
     */
    public User session;

    public static ApiResponseParser instance;

    private ApiResponseParser() {
        loggedIn = false;
        errorMessage = AppStrings.offlineMessage;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, so fields set by
     * one parse are seen by every caller.
     */
    public static ApiResponseParser getInstance() {
        if (instance == null) {
            instance = new ApiResponseParser();
        }
        return instance;
    }

    /**
     * Checks a reply that carries no data. It returns true only when the success value is "true";
     * otherwise it stores the first entry of "errors" as the message. A malformed reply returns
     * false and sets the offline message.
     */
    public final boolean parseSuccess(String msg) {

        boolean isSuccess = false;

        try {

            JSONObject jsonResponse = new JSONObject(msg);
            JSONObject outerResponse = jsonResponse.getJSONObject("response");

            if (outerResponse.getString("success").equals("true")) {
                isSuccess = true;
            } else {
                JSONArray errorMessages = outerResponse.getJSONArray("errors");
                errorMessage = errorMessages.getString(0);
            }

        } catch (JSONException e) {
            e.getMessage();
            errorMessage = AppStrings.offlineMessage;
        }

        return isSuccess;
    }

    /**
     * Reads the "payments" array into one TextRecord per entry, mapping the "au" key to authority.
     * The list on session is replaced in every case: after a false reply it is empty, and after a
     * JSON error partway through the array it holds the entries read before the error.
     */
    public final List<TextRecord> parsePayments(String msg) {

        List<TextRecord> payments = new ArrayList<>();

        success = false;

        try {

            JSONObject jsonResponse = new JSONObject(msg);
            JSONObject outerResponse = jsonResponse.getJSONObject("response");

            if (outerResponse.getString("success").equals("true")) {

                JSONArray paymentsArray = outerResponse.getJSONArray("payments");

                for (int i = 0; i < paymentsArray.length(); i++) {

                    JSONObject po = paymentsArray.getJSONObject(i);

                    TextRecord p = new TextRecord();
                    p.createdAt = po.getString("created_at");
                    p.orderId = po.getString("order_id");
                    p.amount = po.getString("amount");
                    p.authority = po.getString("au");
                    p.status = po.getString("status");

                    payments.add(p);

                }

                success = true;

            } else {

                errorMessage = outerResponse.getString("msg");

            }

        } catch (JSONException e) {
            errorMessage = AppStrings.offlineMessage;
            e.printStackTrace();
        }

        session.payments = payments;
        return session.payments;
    }

    /**
     * Builds discounts tagged with the caller's type, so getDiscountsOfType can later pick them
     * out of the shared list. "evet_discounts" is checked first, so a reply with both arrays
     * yields food discounts only. A success reply with neither key leaves session.discounts as it
     * was but still sets success.
     */
    public final List<Discount> parseDiscounts(String msg, int type) {

        List<Discount> discounts = new ArrayList<>();

        success = false;

        try {

            JSONObject jsonResponse = new JSONObject(msg);
            JSONObject outerResponse = jsonResponse.getJSONObject("response");

            if (outerResponse.getString("success").equals("true")) {

                if (outerResponse.has("evet_discounts")) {

                    JSONArray discountsArray = outerResponse.getJSONArray("evet_discounts");

                    for (int i = 0; i < discountsArray.length(); i++) {

                        JSONObject jo = discountsArray.getJSONObject(i);

                        FoodDiscount foodDiscount = new FoodDiscount(type);
                        foodDiscount.percent = jo.getDouble("percent");
                        foodDiscount.foodName = jo.getString("food_name");
                        foodDiscount.restaurantName = jo.getString("restaurant_name");
                        foodDiscount.code = jo.getString("code");

                        discounts.add(foodDiscount);

                    }

                    session.discounts = discounts;

                } else if (outerResponse.has("discount_codes")) {

                    JSONArray codesArray = outerResponse.getJSONArray("discount_codes");

                    for (int i = 0; i < codesArray.length(); i++) {

                        JSONObject jo = codesArray.getJSONObject(i);

                        AmountDiscount amountDiscount = new AmountDiscount(type);
                        amountDiscount.amount = jo.getDouble("amount");
                        amountDiscount.code = jo.getString("code");

                        discounts.add(amountDiscount);

                    }

                    session.discounts = discounts;

                }

                success = true;

            } else {
                errorMessage = outerResponse.getString("msg");
            }

        } catch (JSONException e) {
            // On a parse error, session.discounts keeps its previous value.
            errorMessage = AppStrings.offlineMessage;
            e.getMessage();
        }

        return session.discounts;
    }

    /**
     * Filters the discounts last stored on session by the type tag given at parse time. It returns
     * a new list, which is empty when none match.
     */
    public final List<Discount> getDiscountsOfType(int type) {

        List<Discount> result = new ArrayList<>();

        for (Discount d : session.discounts) {

            if (d.type == type) {
                result.add(d);
            }

        }

        return result;

    }

    /**
     * Logs in from a reply. User fields come from the nested "user" object, while first_order and
     * token sit beside it on the response. The return value is loggedIn, so a JSON error returns
     * whatever login state was there before.
     */
    public final boolean parseUser(String msg) {

        success = false;

        try {

            JSONObject jsonResponse = new JSONObject(msg);
            JSONObject outerResponse = jsonResponse.getJSONObject("response");

            if (outerResponse.getString("success").equals("true")) {

                JSONObject user = outerResponse.getJSONObject("user");

                User u = new User();

                u.id = user.getInt("id");
                u.name = user.getString("name");
                u.userCode = user.getString("user_code");
                u.family = user.getString("family");
                u.address = user.getString("address");
                u.wallet = user.getString("wallet");
                u.firstOrder = outerResponse.getBoolean("first_order");
                u.token = outerResponse.getString("token");

                loggedIn = true;
                success = true;

                session = u;

            } else {

                // A failed login prefers the first "errors" entry and falls back to "msg". With
                // neither, errorMessage keeps its old text.
                if (outerResponse.has("errors")) {
                    JSONArray errorMessages = outerResponse.getJSONArray("errors");
                    errorMessage = errorMessages.getString(0);
                } else if (outerResponse.has("msg")) {
                    errorMessage = outerResponse.getString("msg");
                }

                loggedIn = false;
                // Here success means the reply was read, not that the login worked; the return
                // value tells the two apart.
                success = true;

            }

        } catch (JSONException e) {
            e.getMessage();
        }

        return loggedIn;
    }

    /**
     * Parses the wallet string as a number and trims it to at most two decimals before passing it
     * to NumberFormatter. For example, "1500.000" becomes "1500" and "12.5" stays "12.5".
     */
    public final String getFormattedWallet() {

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        String s = decimalFormat.format(Double.valueOf(session.wallet));

        return NumberFormatter.format(s);

    }

    public final List<Order> parseOrders(String msg) {

        List<Order> orders = new ArrayList<>();

        success = false;

        try {

            JSONObject jsonResponse = new JSONObject(msg);
            JSONObject outerResponse = jsonResponse.getJSONObject("response");

            if (outerResponse.getString("success").equals("true")) {

                JSONArray ordersArray = outerResponse.getJSONArray("orders");
                // The two arrays are parallel: the dishes of order i are the array at index i of
                // order_foods, so both must list orders in the same sequence.
                JSONArray foodsInOrdersArray = outerResponse.getJSONArray("order_foods");

                for (int i = 0; i < ordersArray.length(); i++) {

                    JSONObject jo = ordersArray.getJSONObject(i);

                    Order order = new Order();
                    order.orderId = jo.getInt("id");

                    Restaurant restaurant = new Restaurant();

                    // restaurant_id may be JSON null; in that case restaurantId keeps its default.
                    if (!jo.isNull("restaurant_id")) {
                        restaurant.restaurantId = jo.getInt("restaurant_id");
                    }

                    restaurant.name = jo.getString("restaurant_name");
                    // shipping_cost is stored in shippingCost, and Order.calculateTotal adds it
                    // to the total.
                    restaurant.shippingCost = jo.getString("shipping_cost");

                    order.restaurant = restaurant;

                    JSONArray itemsInOrderArray = foodsInOrdersArray.getJSONArray(i);

                    for (int j = 0; j < itemsInOrderArray.length(); j++) {

                        JSONObject foodObject = itemsInOrderArray.getJSONObject(j);

                        Dish item = new Dish();

                        // The dish's "name" goes into description, and "offed_price" goes into
                        // price as a string.
                        item.dishId = foodObject.getInt("id");
                        item.description = foodObject.getString("name");
                        item.price = foodObject.getString("offed_price");
                        item.quantity = foodObject.getInt("count");

                        order.addItem(item);

                    }

                    // Codes 0 to 4 map to the statuses below. Any other code leaves status unset.
                    int status = jo.getInt("status");

                    switch (status) {
                        case 0:
                            order.status = OrderStatus.NEW;
                            break;
                        case 1:
                            order.status = OrderStatus.SENT;
                            break;
                        case 2:
                            order.status = OrderStatus.RECEIVED;
                            break;
                        case 3:
                            order.status = OrderStatus.RESERVED;
                            break;
                        case 4:
                            order.status = OrderStatus.CANCELLED;
                            break;
                    }

                    order.createdAt = jo.getString("created_at");
                    order.discountAmount = jo.getString("discount_amount");
                    order.description = jo.getString("description");

                    orders.add(order);

                }

                // An empty orders array is a good reply too.
                success = true;

            } else {

                errorMessage = outerResponse.getString("msg");

            }

        } catch (JSONException e) {
            errorMessage = AppStrings.offlineMessage;
            e.getMessage();
        }

        // As in parsePayments, the session list is replaced even after a false reply or a JSON
        // error, and it holds whatever orders were built before parsing stopped.
        session.orders = orders;
        return session.orders;
    }
}
