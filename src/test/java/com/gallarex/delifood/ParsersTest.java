/*
 * Feeds hand-written JSON replies to the parsers of ApiResponseParser, RestaurantRepository,
 * CategoryResponse and FoodRepository, and checks both what each call returns and what it leaves
 * in the success, errorMessage and cached fields. All of them are reached through getInstance, so
 * they keep state between calls, and setUp resets them through Singletons before every test.
 * Within a test, later assertions depend on earlier parses: payments and orders land on the
 * session that parseUser creates, and menus parsed on a cached restaurant are what later food
 * options point to. Each test also covers three kinds of failure: a readable reply with
 * "success":"false", an empty list, and text that is not JSON, which always ends in
 * AppStrings.offlineMessage.
 */
package com.gallarex.delifood;

import static com.gallarex.delifood.Singletons.restaurantJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.FoodRepository;
import com.gallarex.delifood.api.RestaurantRepository;
import com.gallarex.delifood.api.TextRecord;
import com.gallarex.delifood.api.detail.CategoryResponse;
import com.gallarex.delifood.api.detail.Dish;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.api.detail.WeekDay;
import com.gallarex.delifood.api.model.Order;
import com.gallarex.delifood.api.model.OrderStatus;
import com.gallarex.delifood.api.model.discount.AmountDiscount;
import com.gallarex.delifood.api.model.discount.DiscountType;
import com.gallarex.delifood.api.model.discount.FoodDiscount;
import com.gallarex.delifood.tools.AppStrings;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ParsersTest {

    /**
     * A signed-in reply whose wallet is the string "1500.0", so the test can show that
     * getFormattedWallet drops the fraction to "1500".
     */
    private static final String USER = "{\"response\":{\"success\":\"true\",\"first_order\":true,\"token\":\"tk\","
            + "\"user\":{\"id\":7,\"name\":\"Ali\",\"family\":\"Rezaei\",\"user_code\":\"ABC\",\"address\":\"Tehran\",\"wallet\":\"1500.0\"}}}";

    @Before
    public void setUp() {
        // The repositories are singletons, so without this reset the restaurants, foods and
        // session parsed by one test would still be present in the next.
        Singletons.reset();
    }

    @Test
    public void parseUserSignsInOrKeepsTheServerMessage() {
        ApiResponseParser p = ApiResponseParser.getInstance();
        assertTrue(p.parseUser(USER));
        assertEquals(7, p.session.id);
        assertEquals("tk", p.session.token);
        assertTrue(p.session.firstOrder);
        // The session's text is the name and the family joined by one space.
        assertEquals("Ali Rezaei", p.session.toString());
        assertEquals("1500", p.getFormattedWallet());

        // A well-formed refusal makes parseUser return false, but success stays true because the
        // reply itself was read; errorMessage takes the first entry of errors.
        assertFalse(p.parseUser("{\"response\":{\"success\":\"false\",\"errors\":[\"wrong password\"]}}"));
        assertTrue(p.success);
        assertEquals("wrong password", p.errorMessage);
        // With no errors array, the plain msg string becomes the message instead.
        assertFalse(p.parseUser("{\"response\":{\"success\":\"false\",\"msg\":\"not active\"}}"));
        assertEquals("not active", p.errorMessage);

        // Text that is not JSON turns success itself false, which is how callers tell a broken
        // reply from a refusal.
        assertFalse(p.parseUser("<html>"));
        assertFalse(p.success);
    }

    @Test
    public void parseSuccessReadsTheFirstError() {
        ApiResponseParser p = ApiResponseParser.getInstance();
        assertTrue(p.parseSuccess("{\"response\":{\"success\":\"true\"}}"));
        // Only the first of several errors is kept, so "x" is dropped.
        assertFalse(p.parseSuccess("{\"response\":{\"success\":\"false\",\"errors\":[\"phone taken\",\"x\"]}}"));
        assertEquals("phone taken", p.errorMessage);
        // An empty reply counts as unreadable and leaves the offline message, not an empty one.
        assertFalse(p.parseSuccess(""));
        assertEquals(AppStrings.offlineMessage, p.errorMessage);
    }

    @Test
    public void paymentsDiscountsAndOrdersGoToTheSession() {
        ApiResponseParser p = ApiResponseParser.getInstance();
        // Signs in first so there is a session for the payments and orders below to be stored on.
        p.parseUser(USER);
        // Each payment's "au" field becomes authority, and the list is both returned and copied
        // into session.payments.
        List<TextRecord> payments = p.parsePayments("{\"response\":{\"success\":\"true\",\"payments\":[{\"created_at\":\"2021-03-21\","
                + "\"order_id\":\"12\",\"amount\":\"3000\",\"au\":\"A1\",\"status\":\"1\"}]}}");
        assertTrue(p.success);
        assertEquals("A1", payments.get(0).authority);
        assertEquals("12", p.session.payments.get(0).orderId);

        // Event discounts come under the key "evet_discounts", spelled as written, and the next
        // two assertions show they are filed as FoodDiscount under FOOD, leaving the EVENT list
        // empty.
        p.parseDiscounts("{\"response\":{\"success\":\"true\",\"evet_discounts\":[{\"percent\":20,\"food_name\":\"Pizza\","
                + "\"restaurant_name\":\"R\",\"code\":\"EV1\"}]}}", DiscountType.EVENT);
        assertEquals(20.0, ((FoodDiscount) p.getDiscountsOfType(DiscountType.FOOD).get(0)).percent, 0);
        // Introduce discounts come from discount_codes and carry a fixed amount rather than a
        // percent.
        p.parseDiscounts("{\"response\":{\"success\":\"true\",\"discount_codes\":[{\"amount\":5000,\"code\":\"IN1\"}]}}",
                DiscountType.INTRODUCE);
        assertEquals(5000.0, ((AmountDiscount) p.getDiscountsOfType(DiscountType.INTRODUCE).get(0)).amount, 0);
        assertEquals(0, p.getDiscountsOfType(DiscountType.EVENT).size());
        // Unlike parseUser, a refused discount reply sets success to false.
        p.parseDiscounts("{\"response\":{\"success\":\"false\",\"msg\":\"none\"}}", DiscountType.OVERBOUGHT);
        assertFalse(p.success);
        assertEquals("none", p.errorMessage);

        // orders and order_foods are parallel arrays: order_foods[0] holds the items of orders[0],
        // and each item's count becomes its quantity. Status 2 maps to OrderStatus.RECEIVED, and
        // restaurant_id fills order.restaurant.restaurantId.
        List<Order> orders = p.parseOrders("{\"response\":{\"success\":\"true\",\"orders\":[{\"id\":5,\"restaurant_id\":2,"
                + "\"restaurant_name\":\"R\",\"shipping_cost\":\"500\",\"status\":2,\"created_at\":\"2021-03-21 10:00:00\","
                + "\"discount_amount\":\"0\",\"description\":\"\"}],\"order_foods\":[[{\"id\":9,\"name\":\"Pizza\","
                + "\"offed_price\":\"1000\",\"count\":2}]]}}");
        assertTrue(p.success);
        assertEquals(OrderStatus.RECEIVED, orders.get(0).status);
        assertEquals("دریافت شده", orders.get(0).getStatusText());
        assertEquals(2, orders.get(0).items.get(0).quantity);
        assertEquals(2, orders.get(0).restaurant.restaurantId);

        // An empty orders list still counts as success, and it replaces the orders the session
        // already held with none.
        p.parseOrders("{\"response\":{\"success\":\"true\",\"orders\":[],\"order_foods\":[]}}");
        assertTrue(p.success);
        assertEquals(0, p.session.orders.size());
    }

    @Test
    public void restaurantListsMergeIntoOneCacheWithFlags() {
        // The three flags pick which list a reply fills: top, featured or search. Restaurants with
        // the same id are merged into one cached object.
        RestaurantRepository repo = RestaurantRepository.getInstance();
        // restaurantJson takes the id, name, active flag, open-day digits, two opening ranges and
        // a category id; the assertions below show it also fixes shipping at 500 and the minimum
        // order at 1000.
        repo.parseRestaurantList("{\"response\":{\"success\":\"true\",\"top_restaurants\":["
                + restaurantJson(1, "A", 1, "016", "09:00:00", "22:00:00", "00:00:00", "00:00:00", 11) + "]}}", true, false, false);
        assertTrue(repo.success);
        // Restaurant A comes again in the featured list; the top list still has one entry, and
        // getRestaurant(1) returns the merged object.
        repo.parseRestaurantList("{\"response\":{\"success\":\"true\",\"restaurants\":["
                + restaurantJson(1, "A", 1, "016", "09:00:00", "22:00:00", "00:00:00", "00:00:00", 11) + ","
                + restaurantJson(2, "B", 0, "2", "09:00:00", "22:00:00", "00:00:00", "00:00:00", 12) + "]}}", false, true, false);
        assertEquals(1, repo.getTopRestaurants().size());
        assertEquals(2, repo.getFeaturedRestaurants().size());
        Restaurant a = repo.getRestaurant(1);
        assertTrue(a.isActive);
        // The day digits "016" index into WeekDay, giving 0 for sat, 1 for sun and 6 for fri, in
        // the order they are written.
        assertEquals(Arrays.asList(WeekDay.sat, WeekDay.sun, WeekDay.fri), a.openDays);
        assertEquals("500", a.shippingCost);
        assertEquals("1000", a.minOrder);
        assertFalse(repo.getRestaurant(2).isActive);
        // Only B has category 12, so the lookup finds one restaurant.
        assertEquals(1, repo.getRestaurantsByCategoryId(12).size());

        // unknown ids give an uncached placeholder
        assertTrue(repo.getRestaurant(99).loaded);

        // An empty search list is treated as a failure with the fixed message for no restaurant
        // found, even though the reply says success.
        repo.parseRestaurantList("{\"response\":{\"success\":\"true\",\"search_restaurants\":[]}}", false, false, true);
        assertFalse(repo.success);
        assertEquals("رستورانی پیدا نشد", repo.errorMessage);
        repo.parseRestaurantList("{\"response\":{\"success\":\"true\",\"search_restaurants\":["
                + restaurantJson(2, "B", 0, "2", "09:00:00", "22:00:00", "00:00:00", "00:00:00", 12) + "]}}", false, false, true);
        assertTrue(repo.success);
        // After clearing, the earlier search hit is gone from getSearchResults.
        repo.clearSearchResults();
        assertEquals(0, repo.getSearchResults().size());

        repo.parseRestaurantList("{\"response\":{\"success\":\"false\",\"msg\":\"down\"}}", false, false, false);
        assertEquals("down", repo.errorMessage);
        // A restaurant with nothing but an id fails the whole list, and it is reported with the
        // same offline message as unreadable text.
        repo.parseRestaurantList("{\"response\":{\"success\":\"true\",\"restaurants\":[{\"id\":3}]}}", false, false, false);
        assertFalse(repo.success);
        assertEquals(AppStrings.offlineMessage, repo.errorMessage);
    }

    @Test
    public void restaurantInfoAndCategoriesAndAdminMessage() {
        RestaurantRepository repo = RestaurantRepository.getInstance();
        // The single restaurant comes as a one-element array and is put into the same cache that
        // getRestaurant reads.
        repo.parseRestaurantInfo("{\"response\":{\"success\":\"true\",\"restaurant\":["
                + restaurantJson(4, "D", 1, "3", "10:00:00", "20:00:00", "00:00:00", "00:00:00", 11) + "]}}");
        assertTrue(repo.success);
        assertEquals("D", repo.getRestaurant(4).name);
        // Here the error text sits outside response, in a top-level msg array, and the first
        // entry's msg field is used.
        repo.parseRestaurantInfo("{\"response\":{\"success\":\"false\"},\"msg\":[{\"msg\":\"no such restaurant\"}]}");
        assertEquals("no such restaurant", repo.errorMessage);

        // Main categories map name to title and are cached, so getCategory(1) returns the parsed
        // object.
        List<CategoryResponse> mains = repo.parseCategories("{\"response\":{\"success\":\"true\",\"categories\":[{\"id\":1,\"name\":\"Fast food\"}]}}");
        assertEquals("Fast food", mains.get(0).title);
        CategoryResponse main = repo.getCategory(1);
        // Sub-categories are parsed on the main category object itself. Sub-category 11 matches
        // restaurant 4's category, so getCategoryRestaurants(1) gathers restaurant 4 through it.
        main.parseCategories("{\"response\":{\"success\":\"true\",\"categories\":[{\"id\":11,\"name\":\"Pizza\",\"pic\":\"/p.png\"}]}}");
        assertTrue(main.success);
        assertEquals(11, main.categories.get(0).categoryId);
        assertEquals(Arrays.asList(repo.getRestaurant(4)), repo.getCategoryRestaurants(1));
        // A refused reply keeps the sub-categories parsed before, so the size stays 1.
        main.parseCategories("{\"response\":{\"success\":\"false\",\"msg\":\"empty\"}}");
        assertFalse(main.success);
        assertEquals("empty", main.errorMessage);
        assertEquals(1, main.categories.size());

        // The returned text is adminMsg.message.
        assertEquals("hello", repo.parseAdminMessage("{\"response\":{\"success\":\"true\",\"adminMsg\":{\"message\":\"hello\"}}}"));
        // On a broken reply the previously parsed message is still returned, while errorMessage
        // becomes the offline text.
        assertEquals("hello", repo.parseAdminMessage("broken"));
        assertEquals(AppStrings.offlineMessage, repo.errorMessage);
    }

    @Test
    public void foodsAttachOptionsAndFavouritesCarryTheirRestaurant() {
        RestaurantRepository repo = RestaurantRepository.getInstance();
        repo.parseRestaurantList("{\"response\":{\"success\":\"true\",\"restaurants\":["
                + restaurantJson(1, "A", 1, "016", "09:00:00", "22:00:00", "00:00:00", "00:00:00", 11) + "]}}", false, false, false);
        // Menu 3 with 10% off must exist on restaurant 1 before foods are parsed, so that each
        // food's menu_id can be resolved to it.
        repo.getRestaurant(1).parseMenus("{\"response\":{\"success\":\"true\",\"menus\":[{\"id\":3,\"name\":\"M\",\"off_percent\":\"10\"}]}}");
        // The food template's three placeholders are the id, the name and contact_to_order. Every
        // food is 1000 with no own discount, in menu 3 of restaurant 1.
        String food = "\"id\":%d,\"name\":\"%s\",\"description\":\"d\",\"price\":\"1000\",\"pic\":\"/f.png\",\"contact_to_order\":%d,"
                + "\"off_percent\":\"0\",\"restaurant_id\":1,\"menu_id\":3";
        FoodRepository foods = FoodRepository.getInstance();
        // The final false selects the ordinary food list. recommended is an array of arrays, and
        // pivot.food_id ties Cola (22) to Pizza (20) as one of its options.
        foods.parseResponse(null, "{\"response\":{\"success\":\"true\",\"foods\":[{" + String.format(food, 20, "Pizza", 0) + "},{"
                + String.format(food, 21, "Cake", 1) + "}],\"recommended\":[[{" + String.format(food, 22, "Cola", 0)
                + ",\"pivot\":{\"food_id\":20}}]]}}", false);
        assertTrue(foods.loaded);
        Dish pizza = foods.findFoodById(20);
        assertEquals(22, pizza.options.get(0).dishId);
        // The option points to the very menu object held by the restaurant, not to a copy of it.
        assertSame(repo.getRestaurant(1).findMenuById(3), pizza.options.get(0).menu);
        // contact_to_order 1 shows up as featured on the dish.
        assertTrue(foods.findFoodById(21).featured);
        // Called with 3, the menu id, it returns both Pizza and Cake.
        assertEquals(2, foods.getFoodsByRestaurant(3).size());
        // Worked example: 1000 less the menu's 10% gives 900, because the dish's own off_percent
        // is 0.
        assertEquals("900", pizza.getDiscountedPrice(false, false));

        // true selects the favourites list. Each favourite's res_name and shipping_cost build a
        // restaurant on the dish, which the next assertions show is loaded with id 1.
        foods.parseResponse(null, "{\"response\":{\"success\":\"true\",\"favorite_foods\":[{" + String.format(food, 30, "Kebab", 0)
                + ",\"res_name\":\"A\",\"shipping_cost\":\"500\",\"menu_off\":\"0\"}],\"recommended\":[]}}", true);
        assertTrue(foods.favoritesLoaded);
        Dish kebab = foods.getFavorites().get(0);
        assertTrue(kebab.restaurant.loaded);
        assertEquals(1, kebab.restaurant.restaurantId);

        // A refusal turns loaded back to false after the earlier successful parse.
        foods.parseResponse(null, "{\"response\":{\"success\":\"false\",\"msg\":\"no foods\"}}", false);
        assertFalse(foods.loaded);
        assertEquals("no foods", foods.errorMessage);
        // A lone "{" cannot be parsed and ends in the offline message.
        foods.parseResponse(null, "{", false);
        assertEquals(AppStrings.offlineMessage, foods.errorMessage);
    }
}
