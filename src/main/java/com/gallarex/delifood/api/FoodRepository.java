/*
 * Caches dishes parsed from server JSON in a single shared repository that screens read by menu id
 * or by the available flag. parseResponse handles either the plain foods list or the favorite
 * foods list. It merges the new dishes into the cache by id, then reads the recommended arrays as
 * option dishes attached to their main dish. Each option's restaurant and menu come from
 * RestaurantRepository, sometimes through further asynchronous fetches that finish after
 * parseResponse returns. Callers read loaded and errorMessage right after the call to learn the
 * outcome.
 */
package com.gallarex.delifood.api;

import android.app.Activity;

import com.gallarex.delifood.api.detail.Dish;
import com.gallarex.delifood.api.detail.Menu;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FoodRepository {
    private static FoodRepository instance;
    /**
     * loaded is cleared at the start of every parse and set again only on full success.
     * favoritesLoaded stays true after the first successful favorites parse.
     */
    public boolean loaded, favoritesLoaded=false;
    /**
     * Holds the server's "msg" text or the offline message; a later successful parse does not
     * clear it.
     */
    public String errorMessage;
    private List<Dish> foods = new ArrayList<>();

    private FoodRepository(){}

    public static FoodRepository getInstance() {
        if(instance == null)
            instance = new FoodRepository();

        return instance;
    }

    /**
     *
     * @param option Dish option to add
     * @param foodId Main food's id to refer to
     */
    private void addOption(Dish option, int foodId){
        // Attaches the option to the first cached dish with this id. If no cached dish has that
        // id, the option is not kept.
        for(Dish main : foods)
            if(main.dishId == foodId) {
                main.options.add(option);
                break;
            }
    }

    /**
     * A dish already cached under the same id keeps its old object, and its fields are not
     * updated. It is only marked available, and only during a favorites merge. New ids are
     * appended. A duplicate id within one batch is added once, because the first copy is already
     * in the cache by the time the second is checked.
     */
    private void mergeFoods(List<Dish> newFoods, boolean favorites){
        for(Dish newFood : newFoods) {
            boolean found = false;
            int id = newFood.dishId;

            for(Dish oldFood: this.foods)
                if(oldFood.dishId == id) {
                    if (favorites)
                        oldFood.available = true;
                    found = true;
                    break;
                }
            if(!found)
                this.foods.add(newFood);
        }
    }

    public final Dish findFoodById(int id){
        // Starts from an empty Dish, so a missing id yields a new blank Dish rather than null.
        // When ids repeat, the last match wins.
        Dish result = new Dish();
        for(Dish d : foods)
            if(d.dishId == id)
                result = d;
        return result;
    }

    /**
     * The parse itself runs on the given string before returning; only the restaurant and menu
     * lookups for options may finish later through callbacks.
     */
    public final void parseResponse(final Activity activity, final String response, final boolean favorites) {
        final List<Dish> foods = new ArrayList<>();

        loaded = false;
        try{
            // Expects a top-level "response" object whose "success" field holds the text "true".
            JSONObject main = new JSONObject(response).getJSONObject("response");
            if(main.getString("success").equals("true")){
                //parse list of available items
                JSONArray items;
                if(favorites)
                    items = main.getJSONArray("favorite_foods");
                else
                    items = main.getJSONArray("foods");
                for(int i=0; i<items.length(); i++){
                    final JSONObject jsonFood = items.getJSONObject(i);
                    Dish food = new Dish();
                    food.dishId = jsonFood.getInt("id");
                    food.description = jsonFood.getString("name");
                    food.thumbnail = jsonFood.getString("description");
                    food.price = jsonFood.getString("price");
                    food.setImageUrl(jsonFood.getString("pic"));
                    // Dishes from the favorites list are marked available, and getFavorites
                    // filters on that flag.
                    food.available = favorites;
                    // Any non-zero contact_to_order value marks the dish featured.
                    food.featured = jsonFood.getInt("contact_to_order") != 0;
                    food.discountPercent = jsonFood.getString("off_percent");
                    // Favorite entries carry their own restaurant and menu fields, so fresh
                    // objects are built here, with the restaurant marked loaded and the menu
                    // marked active.
                    if(favorites) {
                        Restaurant restaurant = new Restaurant();
                        restaurant.restaurantId = jsonFood.getInt("restaurant_id");
                        restaurant.name = jsonFood.getString("res_name");
                        restaurant.shippingCost = jsonFood.getString("shipping_cost");
                        restaurant.loaded=true;
                        food.restaurant = restaurant;

                        Menu menu = new Menu();
                        menu.menuId = jsonFood.getInt("menu_id");
                        menu.offPercent = jsonFood.getString("menu_off");
                        menu.active = true;
                        food.menu = menu;
                    }
                    else{
                        // Plain food entries reuse the restaurant cached in RestaurantRepository,
                        // and that restaurant's menu with the given id.
                        food.restaurant = RestaurantRepository.getInstance().getRestaurant(jsonFood.getInt("restaurant_id"));
                        food.menu = RestaurantRepository.getInstance().getRestaurant(jsonFood.getInt("restaurant_id")).findMenuById(jsonFood.getInt("menu_id"));
                    }
                    foods.add(food);
                }

                // Merging comes before the options are read, so addOption can find main dishes
                // added by this same response.
                mergeFoods(foods, favorites);

                //parse list of options for main items
                JSONArray options = main.getJSONArray("recommended");
                for(int i=0; i<options.length(); i++){
                    JSONArray offers = options.getJSONArray(i);
                    for(int j=0; j<offers.length(); j++){
                        final JSONObject jFood = offers.getJSONObject(j);
                        final Dish food = new Dish();
                        food.dishId = jFood.getInt("id");
                        food.description = jFood.getString("name");
                        food.thumbnail = jFood.getString("description");
                        food.price = jFood.getString("price");
                        food.setImageUrl(jFood.getString("pic"));
                        food.discountPercent = jFood.getString("off_percent");

                        final int restaurantId = jFood.getInt("restaurant_id");
                        final int menuId = jFood.getInt("menu_id");
                        final Restaurant rest = RestaurantRepository.getInstance().getRestaurant(restaurantId);
                        food.restaurant = rest;

                        // A restaurant marked loaded is fetched again, followed by its menus if
                        // none are cached. The option is attached below before these callbacks set
                        // its menu.
                        if(rest.loaded) {
                            ApiClient.fetchAsync(new ResponseCallback() {
                                @Override
                                public void onResponse(String body) {
                                    RestaurantRepository.getInstance().parseRestaurantInfo(body);
                                    if (RestaurantRepository.getInstance().success) {
                                        final Restaurant restaurant = RestaurantRepository.getInstance().getRestaurant(restaurantId);
                                        food.restaurant = restaurant;

                                        if (restaurant.menus == null)
                                            ApiClient.fetchAsync(new ResponseCallback() {
                                                @Override
                                                public void onResponse(String body) {
                                                    restaurant.parseMenus(body);
                                                    if (restaurant.loadSuccess)
                                                        food.menu = restaurant.findMenuById(menuId);
                                                    else if (restaurant.errorMessage.equals(AppStrings.offlineMessage)) {
                                                        Dialogs.showOfflineError(activity);
                                                        return;
                                                    } else
                                                        Dialogs.showError(activity, restaurant.errorMessage);
                                                }
                                            }, LoadingDialog.show(activity), ApiClient.menusUrl + restaurantId, activity);
                                        else
                                            food.menu = restaurant.findMenuById(menuId);
                                    } else {
                                        if (RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage)) {
                                            Dialogs.showOfflineError(activity);
                                            return;
                                        }

                                        Dialogs.showError(activity, RestaurantRepository.getInstance().errorMessage);
                                    }
                                }
                            }, LoadingDialog.show(activity), ApiClient.restaurantUrl + jFood.getInt("restaurant_id"), activity);
                        }
                        else{
                            // With no menus cached yet, the option's menu is set only when the
                            // menus response arrives.
                            if(rest.menus == null)
                                ApiClient.fetchAsync(new ResponseCallback() {
                                    @Override
                                    public void onResponse(String body) {
                                        rest.parseMenus(body);
                                        if(rest.loadSuccess)
                                            food.menu = rest.findMenuById(menuId);
                                        else if(rest.errorMessage.equals(AppStrings.offlineMessage)) {
                                            Dialogs.showOfflineError(activity);
                                            return;
                                        }
                                        else
                                            Dialogs.showError(activity, rest.errorMessage);
                                    }
                                }, LoadingDialog.show(activity),  ApiClient.menusUrl + restaurantId, activity);
                            else
                                food.menu = rest.findMenuById(menuId);
                        }
                        // Attaches the option to its main dish; an option whose main dish is not
                        // in the cache is not kept.
                        addOption(food, jFood.getJSONObject("pivot").getInt("food_id"));
                    }
                }
                // Set only after every option has been read. A JSON error part way leaves it
                // false, but the dishes already merged stay in the cache.
                loaded = true;
                if(favorites)
                    favoritesLoaded = true;
            }
            else
                errorMessage = main.getString("msg");
        }
        catch (JSONException e){
            // Any JSON error is reported as the offline message, which callers answer with the
            // offline dialog.
            errorMessage = AppStrings.offlineMessage;
            e.getMessage();
        }
    }

    /**
     * Returns a new list of cached dishes whose available flag is set, in cache order.
     */
    public final List<Dish> getFavorites(){
        List<Dish> result = new ArrayList<>();
        for(Dish d : foods)
            if(d.available)
                result.add(d);

        return result;
    }

    /**
     * Compares the id with each dish's menu id; RestaurantMenuFragment's pages pass a menu id
     * here.
     */
    public final List<Dish> getFoodsByRestaurant(int id){
        List<Dish> result = new ArrayList<>();
        for(Dish d : foods)
            if(d.menu.menuId == id)
                result.add(d);

        return result;
    }
}
