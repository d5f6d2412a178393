/*
 * Holds one process-wide cache of restaurants and categories and turns the server's JSON responses
 * into it. Every parse method reads a "response" object with a "success" value and sets the shared
 * success and errorMessage fields. The two restaurant parsers merge entries into the private list
 * by id. Listing restaurants as top, free-delivery or search results only sets flags on cached
 * entries, and the get methods filter that list by flag, category id or category group.
 * applyDetails and applyExtras copy values from the separately filled details and restaurantExtras
 * lists onto matching entries.
 */
package com.gallarex.delifood.api;

import com.gallarex.delifood.api.detail.Banner;
import com.gallarex.delifood.api.detail.Category;
import com.gallarex.delifood.api.detail.CategoryResponse;
import com.gallarex.delifood.api.detail.IntRange;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.api.detail.WeekDay;
import com.gallarex.delifood.tools.AppStrings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** RestaurantRepository
 * Parses API responses and caches the restaurants
 */
public final class RestaurantRepository {
    /**
     * Created by getInstance on its first call and never replaced, so every caller shares the same
     * lists and status fields.
     */
    private static RestaurantRepository     instance = null;

    private RestaurantRepository() { }

    public static RestaurantRepository getInstance() {
        if (instance == null)
            instance = new RestaurantRepository();
        return instance;
    }
    /**
     * Replaced as a whole by a successful parseCategories; getCategory and getCategoryRestaurants
     * search it.
     */
    public List<CategoryResponse>           categories = new ArrayList<>();

    /**
     * The restaurant cache is filled only through mergeRestaurant, which adds an id only when it
     * is absent, so each id appears at most once.
     */
    private List<Restaurant>                restaurants = new ArrayList<>();
    /**
     * Merges by restaurantId. An already cached entry keeps all its other data and gains at most
     * one flag, chosen in the order isTop, hasFreeDelivery, isNew. Flags are never cleared
     * here. An unknown id is added as the object passed in.
     */
    private void mergeRestaurant(Restaurant restaurant, boolean isTop, boolean hasFreeDelivery, boolean isNew) {
        final int id = restaurant.restaurantId;
        boolean present = false;
        for (Restaurant res : restaurants){
            if (res.restaurantId == id) {
                // Example: a cached id 5 with all flags false, merged with hasFreeDelivery and
                // isNew both true, ends with only hasFreeDelivery set, because the else-if chain
                // stops at the first true flag.
                if (isTop) {
                    res.isTop = true;
                } else if (hasFreeDelivery) {
                    res.hasFreeDelivery = true;
                } else if (isNew) {
                    res.isNew = true;
                }
                present = true;
                break;
        }}
        // An id that appears twice in one response list is added the first time; the second copy
        // finds the first and can at most set a flag the first already carries.
        if (!present)
            restaurants.add(restaurant);
    }
    /**
     * Merges in list order, so new ids enter the cache in response order.
     */
    private void mergeRestaurants(List<Restaurant> restaurantList, boolean isTop, boolean hasFreeDelivery, boolean isNew){
        for (Restaurant r : restaurantList){
            mergeRestaurant(r, isTop, hasFreeDelivery, isNew);
        }
    }
    /**
     * Starts as the offline message; parsers overwrite it on failure and never clear it on
     * success.
     */
    public String errorMessage = AppStrings.offlineMessage;
    /**
     * Every parser resets this to false on entry, so read it right after the call it reports on
     * and before another parse runs.
     */
    public boolean  success       = false; // Response status for parsers
    /**
     * Null until parseAdminMessage succeeds, then kept until the next success.
     */
    public String adminMessage;

    public List<Banner>                     details = new ArrayList<>();
    public List<IntRange>                   restaurantExtras = new ArrayList<>();


    public final Restaurant getRestaurant(final int id){
        Restaurant                       restaurant   = new Restaurant();
        int                              index         = -1;
        // Only an entry whose loaded flag is false is taken from the cache; an entry already
        // marked loaded is skipped as if the id were missing.
        for (Restaurant ch : restaurants) if (ch.restaurantId == id) if (!ch.loaded){
            index = restaurants.indexOf(ch); break;
        }
        // Example: id 7 cached with loaded false returns that cached object; otherwise a new
        // Restaurant with loaded true and restaurantId 7 is returned and not added to the cache.
        if(index != -1) { restaurant = restaurants.get(index);
        } else { restaurant.loaded = true ; restaurant.restaurantId = id; }
        return restaurant;
    }

    public final void parseRestaurantInfo(String responseData) {
        final Restaurant restaurant = new Restaurant();
        success               = false;
        JSONObject     jObject;
        JSONArray      jArray  ;
        try {
            jObject                         = new JSONObject(responseData);
            // A missing key or malformed text throws JSONException and lands in the catch.
            JSONObject   jResponse          = jObject.getJSONObject("response");

            final String status            = jResponse.getString("success");

            // The status is compared as text, so only a value reading true passes; on failure, the
            // message comes from the first object of the top-level "msg" array.
            if (status.equals("true")) {
                jArray = jResponse.getJSONArray("restaurant");
                // Only the first element of the "restaurant" array is read.
                JSONObject jElement = jArray.getJSONObject(0);
                Restaurant restaurant2  = new Restaurant();
                restaurant2.restaurantId          = jElement.getInt    ("id");
                restaurant2.isActive              = jElement.getInt    ("is_active") == 1;
                restaurant2.name                  = jElement.getString ("name");
                restaurant2.description           = jElement.getString ("description");
                restaurant2.shippingCost          = jElement.getString ("shipping_cost");
                restaurant2.minOrder              = jElement.getString ("min_order");
                restaurant2.workStart             = jElement.getString ("open_time");
                restaurant2.workEnd               = jElement.getString ("close_time");
                restaurant2.breakStart            = jElement.getString ("open_time2");
                restaurant2.breakEnd              = jElement.getString ("close_time2");
                final List<WeekDay> days            = new ArrayList<>();
                // Each digit maps to a day: '0' Saturday, '1' Sunday, '2' Monday through '6'
                // Friday. Other characters are skipped, and order and repeats are kept, so "026"
                // gives sat, mon, fri.
                final char[] charArray            = jElement.getString ("days").toCharArray();
                for(char d : charArray){
                    switch (d){
                        case '2' : days.add(WeekDay.mon);break;
                        case '3' : days.add(WeekDay.tue);break;
                        case '4' : days.add(WeekDay.wed);break;
                        case '5' : days.add(WeekDay.thu);break;
                        case '6' : days.add(WeekDay.fri);break;
                        case '0' : days.add(WeekDay.sat);break;
                        case '1' : days.add(WeekDay.sun);break;
                }}
                restaurant2.openDays              = days;
                restaurant2.categoryId            = jElement.getInt    ("category_id");
                 restaurant2.setLogoUrl            (jElement.getString ("preview_pic"));
                restaurant2.phone                 = jElement.getString ("phone");
                restaurant2.address               = jElement.getString ("address");
                restaurant2.rating                = jElement.getString ("rate");
                restaurant2.latitude              = jElement.getString ("latitude");
                restaurant2.longitude             = jElement.getString ("longitude");
                // isNull is true both for a JSON null and for a missing key, so optionalLabel
                // keeps its default in either case.
                if (!jElement.isNull("optional_label"))
                    restaurant2.optionalLabel = jElement.getString ("optional_label");

                // Merged only after every field is parsed, so a response missing a required key
                // leaves the cache unchanged; merging with no flags adds a new id but changes
                // nothing on a cached one.
                mergeRestaurant(restaurant2, false, false, false);
                success = true;
            } else errorMessage = jObject.getJSONArray("msg").getJSONObject(0).getString("msg");
        } catch (JSONException ex) {
            // Any JSON error, including a missing key, reports the offline message and leaves
            // success false.
            errorMessage = AppStrings.offlineMessage;
            ex.getMessage();
        }
    }

    public final void parseRestaurantList(String responseData, final boolean isTop, final boolean hasFreeDelivery, final boolean isNew) {
        final List<Restaurant> restaurants = new ArrayList<>();
        success               = false;
        JSONObject     jObject;
        JSONArray      jArray  ;
        try {
            jObject                         = new JSONObject(responseData);
            JSONObject   jResponse          = jObject.getJSONObject("response");

            final String status            = jResponse.getString("success");

            // On failure, the message comes from the "msg" string inside the response object, not
            // from the top-level array that parseRestaurantInfo and parseCategories read; a failed
            // search uses the fixed literal instead.
            if (status.equals("true")) {
                // The array key follows the flags: isTop reads "top_restaurants", otherwise isNew
                // reads "search_restaurants", otherwise "restaurants". hasFreeDelivery never
                // changes the key and only marks the entries.
                if(isTop)
                    jArray = jResponse.getJSONArray("top_restaurants");
                else
                if (isNew)
                    jArray = jResponse.getJSONArray("search_restaurants");
                else
                    jArray = jResponse.getJSONArray("restaurants");
                for (int i=0; i < jArray.length(); i++) {
                    JSONObject jElement             = jArray.getJSONObject(i);
                    Restaurant restaurant            = new Restaurant();
                    restaurant.restaurantId         = jElement.getInt("id");
                    restaurant.name                 = jElement.getString("name");
                    restaurant.isActive             = jElement.getInt("is_active") == 1;
                    restaurant.description          = jElement.getString("description");
                    restaurant.shippingCost         = jElement.getString("shipping_cost");
                    restaurant.minOrder             = jElement.getString("min_order");
                    restaurant.workStart            = jElement.getString("open_time");
                    restaurant.workEnd              = jElement.getString("close_time");
                    restaurant.breakStart           = jElement.getString("open_time2");
                    restaurant.breakEnd             = jElement.getString("close_time2");
                    final List<WeekDay> days        = new ArrayList<>();
                    final char[] charArray          = jElement.getString("days").toCharArray();
                    for(char d : charArray){
                        switch (d){
                            case '2' : days.add(WeekDay.mon);break;
                            case '3' : days.add(WeekDay.tue);break;
                            case '4' : days.add(WeekDay.wed);break;
                            case '5' : days.add(WeekDay.thu);break;
                            case '6' : days.add(WeekDay.fri);break;
                            case '0' : days.add(WeekDay.sat);break;
                            case '1' : days.add(WeekDay.sun);break;
                    }}
                    restaurant.openDays             = days;
                    restaurant.categoryId           = jElement.getInt("category_id");
                    restaurant. setLogoUrl          (jElement.getString("preview_pic"));
                    restaurant.phone                = jElement.getString("phone");
                    restaurant.address              = jElement.getString("address");
                    restaurant.rating               = jElement.getString("rate");
                    restaurant.latitude             = jElement.getString("latitude");
                    restaurant.longitude            = jElement.getString("longitude");
                    if (!jElement.isNull("optional_label"))
                    restaurant.optionalLabel   = jElement.getString("optional_label");
                    // A new id enters the cache carrying all three flags as passed, whereas a
                    // cached id gains at most one through mergeRestaurant.
                    restaurant.isTop        = isTop; // If true, restaurant is top restaurant
                    restaurant.hasFreeDelivery  = hasFreeDelivery;
                    restaurant.isNew            = isNew;
                    restaurants                 .add(restaurant);
                }
                // Runs after the whole loop, so one bad element throws before any entry of the
                // batch reaches the cache.
                mergeRestaurants(restaurants, isTop, hasFreeDelivery, isNew);
                // The search check counts every cached entry flagged isNew, including earlier
                // results unless clearSearchResults ran first; with none, success stays false and
                // errorMessage gets the literal set here.
                if (isNew) // is Search Restaurants
                     if (getSearchResults().size() == 0) {success = false; errorMessage = "رستورانی پیدا نشد";}
                     else success = true;
                else success = true;
            } else errorMessage = isNew ? "رستورانی پیدا نشد" : jResponse.getString("msg");
        } catch (JSONException ex) {
            errorMessage = AppStrings.offlineMessage;
            ex.getMessage();
        }
    }

    /**
     * Matches on categoryId, which the parsers fill from the "category_id" key.
     */
    public final List<Restaurant> getRestaurantsByCategoryId(final int categoryId) {
        // Returns a new list each call, but its elements are the cached objects, so changes to
        // them show up in the cache.
        final List<Restaurant> list = new ArrayList<>();
        for (Restaurant r : restaurants){
            if (r.categoryId == categoryId)
                list.add(r);
        }
        return list;
    }

    public final List<CategoryResponse> parseCategories(String responseData) {
        success               = false;
        JSONObject     jObject;
        JSONArray      jArray  ;
        // Built separately and swapped in only after every element is parsed, so a failure keeps
        // the previous categories.
        List<CategoryResponse> tempCategories = new ArrayList<>();
        try {
            jObject                       = new JSONObject(responseData);
            JSONObject   jResponse     = jObject.getJSONObject("response");
            final String status        = jResponse.getString("success");
            if (status.equals("true")) {
                jArray = jResponse.getJSONArray("categories");
                for (int i=0; i < jArray.length(); i++) {
                    JSONObject        jElement           = jArray.getJSONObject(i);
                    CategoryResponse category           = new CategoryResponse();
                                      category.responseId                    = jElement.getInt("id");
                                      category.title                         = jElement.getString("name");
                    tempCategories              .add(category);
                }
                categories = tempCategories;
                success = true;
            } else errorMessage = jObject.getJSONArray("msg").getJSONObject(0).getString("msg");
        } catch (JSONException ex) {
            // A JSON error here leaves errorMessage unchanged, and the method still returns the
            // current categories.
            ex.getMessage();
        }
        // Returns the shared list itself: the new one after success, the earlier one otherwise.
        return categories;
    }

    /**
     * Each banner updates at most the first restaurant with its id, and banners with no match are
     * ignored. details is empty until the start-up request answers.
     */
    public final void applyDetails(){
        for (Banner b : details){
            for (Restaurant r : restaurants){
                if (r.restaurantId == b.restaurantId){
                    // Banners apply in list order, so a later banner with the same restaurantId
                    // overwrites an earlier one's values.
                    r.discountPercent = b.menuDiscount;
                    r.foodDiscountPercent = b.foodDiscount;
                    break;
                }
        }    }
    }
    /**
     * Each range's count becomes the reviewCount of the restaurant with its restaurantId.
     * restaurantExtras is empty until the start-up request answers.
     */
    public final void applyExtras(){
        for (IntRange range : restaurantExtras){
            for (Restaurant r : restaurants){
                if (r.restaurantId == range.restaurantId){
                    // As with banners, a later range for the same restaurantId wins.
                    r.reviewCount = range.count;
                    break;
                }
        }    }
    }

    public final String parseAdminMessage(String responseData) {
        success                = false;
        JSONObject     jObject;
        try {
            jObject                          = new JSONObject(responseData);
            JSONObject   jResponse     = jObject.getJSONObject("response");
            final String status          = jResponse.getString("success");
            // Any other status leaves errorMessage untouched and returns whatever adminMessage
            // held before.
            if (status.equals("true")) {
                JSONObject mElement = jResponse.getJSONObject("adminMsg");
                adminMessage = mElement.getString("message");
                success = true;
            }
        } catch (JSONException ex) {
            ex.getMessage();
            errorMessage = AppStrings.offlineMessage;
        }
        return adminMessage;
    }

    public final List<Restaurant> getCategoryRestaurants(final int categoryId) {
        final List<Restaurant> list = new ArrayList<>();
        // Only the first group whose responseId matches is used, and the break ends the search
        // after it. For example, a group whose categories hold ids 10 then 12 returns restaurants
        // with categoryId 10 first, then 12, each in cache order; no matching group gives an empty
        // list.
        for (CategoryResponse category : categories) {
            if (category.responseId != categoryId) continue;
            for (Category c : category.categories){
                for (Restaurant r : restaurants){
                    if (r.categoryId == c.categoryId)
                        list.add(r);
                }} break;
        } return list;
    }

    public final CategoryResponse getCategory(final int responseId){
        // Returns the first group with this responseId, or null when none matches.
        for (CategoryResponse c : categories) if (c.responseId == responseId)
            return c;
        return null;
    }

    public final List<Restaurant> getFeaturedRestaurants() {
        final List<Restaurant> list = new ArrayList<>();
        for (Restaurant r : restaurants){
            if (r.hasFreeDelivery) list.add(r);
        }
        return list;
    }
    /**
     * Must run before a new location's list, since parseRestaurantList only sets hasFreeDelivery
     * and never clears it.
     */
    public final void clearFeaturedRestaurants() {
        for (Restaurant r : restaurants)
            r.hasFreeDelivery = false;
    }
    public final void clearSearchResults() {
        // Clears only the flag, and the entries stay cached; getSearchResults is then empty until
        // the next search list marks entries.
        for (Restaurant r : restaurants)
            r.isNew = false;
    }
    public final List<Restaurant> getSearchResults() {
        final List<Restaurant> list = new ArrayList<>();
        for (Restaurant r : restaurants){
            if (r.isNew) list.add(r);
        }
        return list;
    }
    public final List<Restaurant> getTopRestaurants() {
        final List<Restaurant> list = new ArrayList<>();
        for (Restaurant r : restaurants){
            if (r.isTop) list.add(r);
        }
        return list;
    }
}
