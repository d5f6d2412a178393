/*
 * Gives each test a blank start by setting the static instance field of four app singletons to
 * null through reflection, so the next getInstance call builds a new object. It also builds the
 * JSON of one restaurant as the list endpoints send it.
 */
package com.gallarex.delifood;

import com.gallarex.delifood.api.ApiResponseParser;
import com.gallarex.delifood.api.Basket;
import com.gallarex.delifood.api.FoodRepository;
import com.gallarex.delifood.api.RestaurantRepository;

import java.lang.reflect.Field;

/** Robolectric keeps static state between tests: each test starts from new singletons. */
public final class Singletons {
    public static void reset() {
        try {
            // Each listed class must declare a field named exactly instance. If the field is
            // renamed, getDeclaredField throws, and that surfaces as an AssertionError.
            for (Class<?> c : new Class<?>[]{ApiResponseParser.class, Basket.class, FoodRepository.class, RestaurantRepository.class}) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                // The null receiver works only because the field is static.
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One restaurant as the list endpoints send it. */
    public static String restaurantJson(int id, String name, int active, String days, String open, String close,
                                        String open2, String close2, int categoryId) {
        // The id, is_active and category_id values go in unquoted, while money, rate and the time
        // values are quoted strings. The name and the time arguments are pasted in raw, so they
        // must hold no quote characters.
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"is_active\":" + active + ",\"description\":\"d\","
                + "\"shipping_cost\":\"500\",\"min_order\":\"1000\",\"open_time\":\"" + open + "\",\"close_time\":\"" + close
                + "\",\"open_time2\":\"" + open2 + "\",\"close_time2\":\"" + close2 + "\",\"days\":\"" + days
                + "\",\"category_id\":" + categoryId + ",\"preview_pic\":\"/img/r.png\",\"phone\":\"021\",\"address\":\"Tehran\","
                + "\"rate\":\"4.25\",\"latitude\":\"35.7\",\"longitude\":\"51.4\",\"optional_label\":null}";
    }
}
