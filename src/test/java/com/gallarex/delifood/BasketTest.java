/*
 * Checks the shopping basket singleton and the dish price helpers, plus one hashing call. Each
 * test starts from a fresh basket and adds Dish objects built by the two static helpers. It then
 * reads back line counts, per-line prices, totals with shipping, and the effect of an amount or
 * percent discount code. The one-restaurant rule and the removal of the last line are also
 * covered.
 */
package com.gallarex.delifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.detail.Dish;
import com.gallarex.delifood.api.detail.Menu;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.hashing.Hashing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Clears the shared singletons so a basket or repository left over from an earlier test
        // cannot change these counts.
        Singletons.reset();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    static Dish dish(Restaurant restaurant, int id, String price, String percent) {
        Dish d = new Dish();
        d.dishId = id;
        d.price = price;
        d.discountPercent = percent;
        d.restaurant = restaurant;
        // An empty Menu is attached so price code that reads the menu's own discount has an object
        // to read.
        d.menu = new Menu();
        return d;
    }

    static Restaurant restaurant(int id, String shipping) {
        Restaurant r = new Restaurant();
        r.restaurantId = id;
        r.shippingCost = shipping;
        return r;
    }

    @Test
    public void countsLinesAndTotalsWithShippingAndDiscounts() {
        Restaurant r = restaurant(1, "500");
        Basket basket = Basket.getInstance();
        Dish pizza = dish(r, 10, "1000", "10");
        basket.addFood(activity, pizza);
        basket.addFood(activity, pizza);
        basket.addFood(activity, dish(r, 11, "200", "0"));
        assertEquals(3, basket.getItemCount());
        assertEquals(2, basket.getFoodCount(10));
        // One pizza line price: 1000 less 10% is 900.
        assertEquals("900", basket.getFoodPrice(10, false));
        // Two pizzas at 900 give 1800, plus 200 for the other dish, gives 2000 before shipping.
        assertEquals("2000", basket.getTotalText());
        // The 500 shipping cost of restaurant 1 is added to the 2000.
        assertEquals("2500", basket.getTotalPrice());

        // an amount code
        basket.setDiscountAmount("300");
        // 2500 less the 300 amount code is 2200.
        assertEquals("2200", basket.getTotalPrice());
        assertEquals("-300", basket.getDiscountText());

        // a percent code on the pizza: half of both pizzas
        basket.setDiscountAmount("0");
        // The basket keeps this same Dish object as its line, so setting the field here changes
        // the total: 50% of the 1800 for both pizzas comes off 2500, leaving 1600.
        pizza.secondDiscountPercent = "50";
        assertEquals("1600", basket.getTotalPrice());
        // and on the other dish too: both shares come off
        basket.data.items.get(1).secondDiscountPercent = "50";
        assertEquals("1500", basket.getTotalPrice());
    }

    @Test
    public void acceptsOneRestaurantOnly() {
        Basket basket = Basket.getInstance();
        basket.addFood(activity, dish(restaurant(1, "0"), 10, "1000", "0"));
        basket.addFood(activity, dish(restaurant(2, "0"), 20, "1000", "0"));
        assertEquals(1, basket.getItemCount());
        assertEquals(-1, basket.indexOfFood(20));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // also while the first dish's restaurant has not been fetched
        Singletons.reset();
        Restaurant first = restaurant(98, "0"), second = restaurant(99, "0");
        first.loaded = second.loaded = true;
        Basket.getInstance().addFood(activity, dish(first, 30, "1000", "0"));
        TestApp.settle();
        Basket.getInstance().addFood(activity, dish(second, 40, "1000", "0"));
        TestApp.settle();
        assertEquals(-1, Basket.getInstance().indexOfFood(40));
    }

    @Test
    public void removingTheLastUnitDropsTheLineAndAnEmptyBasket() {
        Restaurant r = restaurant(1, "0");
        Basket basket = Basket.getInstance();
        Dish pizza = dish(r, 10, "1000", "0");
        basket.addFood(activity, pizza);
        basket.addFood(activity, pizza);
        basket.addFood(activity, dish(r, 11, "1000", "0"));
        // False means the line still has units left: the pizza goes from 2 to 1.
        assertFalse(basket.removeFood(10));
        // True means the last unit went and the line was dropped; an unknown id gives false below.
        assertTrue(basket.removeFood(10));
        assertEquals(-1, basket.indexOfFood(10));
        assertFalse(basket.removeFood(99));

        // a line with a second discount takes the code away when it goes
        Dish cola = basket.data.items.get(0);
        cola.secondDiscountPercent = "20";
        basket.hasDiscount = true;
        basket.setDiscountCode("CODE");
        assertTrue(basket.removeFood(11));
        assertFalse(basket.hasDiscount);
        assertEquals("", basket.data.discountCode);
        // Emptying the basket replaces the singleton, so getInstance now hands out a new basket
        // with no restaurant.
        assertNotSame(basket, Basket.getInstance());
        assertNull(Basket.getInstance().data.restaurant);
    }

    @Test
    public void dishPricesCompoundTheirDiscounts() {
        Dish d = dish(restaurant(1, "0"), 1, "100", "10");
        d.secondDiscountPercent = "20";
        d.menu.offPercent = "50";
        // The discounts multiply: 100 less 10% is 90, and the menu's 50% leaves 45; the second
        // flag adds the 20% code, giving 36.
        assertEquals("45", d.getDiscountedPrice(false, false));
        assertEquals("36", d.getDiscountedPrice(false, true));
        // With the first flag true no discount is applied and the list price 100 comes back.
        assertEquals("100", d.getDiscountedPrice(true, true));
        d.price = "12.50";
        // A trailing zero after the decimal point is dropped.
        assertEquals("12.5", d.getFormattedPrice());
    }

    @Test
    public void hashGivesLowerCaseHexOrNothing() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hashing.hash("abc", "MD5"));
        // An unknown algorithm name yields an empty string instead of an exception.
        assertEquals("", Hashing.hash("abc", "NO-SUCH"));
    }
}
