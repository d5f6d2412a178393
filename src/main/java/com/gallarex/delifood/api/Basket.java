/*
 * A single shared shopping basket holds one Order, whose items are Dish lines, each with its own
 * quantity. Adding and removing find a line by dish id through indexOfFood. addFood keeps the
 * basket to one restaurant: it copies the dish's restaurant directly, or starts a request for the
 * restaurant's info when that restaurant is marked loaded. Price text comes from the Order's own
 * calculation and formatting, with the discount subtracted and the result floored at zero. Calling
 * reset, or removing the last line, drops the shared instance, so the next getInstance call builds
 * an empty basket.
 */
package com.gallarex.delifood.api;

import android.app.Activity;

import com.gallarex.delifood.R;
import com.gallarex.delifood.api.detail.Dish;
import com.gallarex.delifood.api.model.Order;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.config.ResponseCallback;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.Dialogs;
import com.gallarex.delifood.tools.LoadingDialog;
import com.gallarex.delifood.tools.NumberFormatter;

import java.text.DecimalFormat;

public final class Basket {
    private static Basket instance;
    /**
     * The order holds the item lines, the chosen restaurant and the discount code and amount that
     * the methods below read and write.
     */
    public Order data = new Order();
    /**
     * Read only by getTotalPrice, which copies it into the discount amount whenever the formatted
     * discount is zero.
     */
    public double total;
    public boolean hasDiscount;
    /**
     * Set by the basket button in RestaurantItemsFragment just before it navigates back.
     */
    public boolean checkoutRequested = false;

    private Basket(){}

    /**
     * Created on first use. After reset, or after the last line is removed, the next call creates
     * a fresh empty basket here.
     */
    public static Basket getInstance(){
        if(instance == null)
            instance = new Basket();

        return instance;
    }

    /**
     * Scans the lines in order and returns the position of the first one with this dish id, or -1
     * when there is none; for example, ids [4, 9] and id 9 give 1.
     */
    public final int indexOfFood(int id){
        int index = -1;
        for(Dish d : data.items)
            if(d.dishId == id) {
                index = data.items.indexOf(d);
                break;
            }

        return index;
    }

    /**
     * Returns "0" for a dish that isn't in the basket. Otherwise it returns the line's own
     * discounted price text, with false as the first argument.
     */
    public final String getFoodPrice(int id, boolean loadedMenu){
        String price = "0";
        int index = indexOfFood(id);
        if(index != -1)
            price = data.items.get(index).getDiscountedPrice(false, loadedMenu);

        return price;
    }

    /**
     * Clears the discount amount and every line's second discount on the shared instance, then
     * drops it. Callers that still hold this object keep its old order.
     */
    public final void reset(){
        instance.setDiscountAmount("0");
        instance.resetPrices();
        instance.total = 0;
        hasDiscount = false;
        instance = null;
    }

    public final void addFood(final Activity activity, final Dish dish){
        // Until the restaurant is known, the basket's first line tells whose dishes it holds.
        if(data.restaurant == null && (data.items.isEmpty() || data.items.get(0).restaurant.restaurantId == dish.restaurant.restaurantId)){
            // For a loaded restaurant only the request is started here. The line is added just
            // below without waiting for the callback, and data.restaurant is set only if the
            // response parses successfully.
            if(dish.restaurant.loaded) {
                ApiClient.fetchAsync(new ResponseCallback() {
                    @Override
                    public void onResponse(String body) {
                        RestaurantRepository.getInstance().parseRestaurantInfo(body);
                        if (RestaurantRepository.getInstance().success) {
                            data.restaurant = RestaurantRepository.getInstance().getRestaurant(dish.restaurant.restaurantId);
                            // Points the dish at the repository's restaurant object, so it and the
                            // basket share one instance.
                            dish.restaurant = data.restaurant;
                        }
                        else{
                            if(RestaurantRepository.getInstance().errorMessage.equals(AppStrings.offlineMessage))
                                Dialogs.showOfflineError(activity);
                            else
                                Dialogs.showError(activity, RestaurantRepository.getInstance().errorMessage);
                            // This return ends only the callback; the line that was already added
                            // stays in the basket.
                            return;
                        }
                    }
                }, LoadingDialog.show(activity), ApiClient.restaurantUrl + dish.restaurant.restaurantId, activity);
            }
            else
                data.restaurant = dish.restaurant;

            // An existing line just gains one unit. A new dish is stored as this same object with
            // its quantity reset to 0 and then raised to 1, so the caller's Dish changes too.
            int index = indexOfFood(dish.dishId);
            if(index != -1)
                data.items.get(index).increaseQuantity();
            else {
                dish.quantity = 0;
                data.addItem(dish);
                data.items.get(data.items.size() - 1).increaseQuantity();
            }
        }
        else if(data.restaurant != null && dish.restaurant.restaurantId == data.restaurant.restaurantId){
            int index = indexOfFood(dish.dishId);
            if(index != -1)
                data.items.get(index).increaseQuantity();
            else {
                dish.quantity = 0;
                data.addItem(dish);
                data.items.get(data.items.size() - 1).increaseQuantity();
            }
        }
        else
            Dialogs.showDialog(activity, activity.getString(R.string.error),
                    activity.getString(R.string.you_can_only_buy_from_one_restaurant), activity.getString(R.string.ok));
    }

    public final void setDiscountAmount(String discountAmount){
        data.discountAmount = discountAmount;
    }

    public final void setDiscountCode(String discountCode){
        data.discountCode = discountCode;
    }

    /**
     * Takes one unit off the line. It returns true only when the line reaches zero and is removed;
     * for example, quantity 2 becomes 1 and the method returns false.
     */
    public final boolean removeFood(int id){
        int index = indexOfFood(id);
        if(index != -1) {
            data.items.get(index).quantity--;
            if(data.items.get(index).quantity == 0) {
                // Removing the last unit of a line with a second discount clears every line's
                // second discount, the discount code and the discount amount.
                if(!data.items.get(index).secondDiscountPercent.equals("0")){
                    data.items.get(index).secondDiscountPercent = "0";
                    resetPrices();
                    setDiscountCode("");
                    setDiscountAmount("0");
                    hasDiscount = false;
                }

                data.items.remove(index);
                // An emptied basket drops the shared instance, so getInstance starts over.
                if(data.items.size() == 0)
                    instance = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Counts units rather than lines; for example, quantities 2 and 3 give 5.
     */
    public final int getItemCount(){
        int count = 0;
        for(Dish d : data.items)
            count += d.quantity;
        return count;
    }

    /**
     * Returns the quantity of the last line with this id, or 0 when no line has it.
     */
    public final int getFoodCount(int id){
        int count = 0;
        for(Dish d : data.items)
            if(d.dishId == id)
                count = d.quantity;
        return count;
    }

    public final String getDiscountText(){
        return "-" + data.getFormattedDiscount();
    }

    /**
     * Parses the Order's total as a double before taking off the discount.
     */
    public final String getTotalPrice(){
        double total = Double.parseDouble(data.calculateTotal(false));

        // A zero discount makes the amount field take this.total's text. The subtraction below
        // then reads the formatted discount again.
        if(Double.valueOf(data.getFormattedDiscount()) == 0)
            data.discountAmount = String.valueOf(this.total);

        total = total - Double.parseDouble(data.getFormattedDiscount());
        // A discount larger than the total gives 0, not a negative price; for example, 50 - 80
        // becomes 0.
        if(total < 0)
            total = 0;

        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 12.0 becomes
        // "12" and 12.5 stays "12.5".
        return NumberFormatter.format(new DecimalFormat("#.##").format(total));
    }

    public final String getTotalText(){
        return data.getFormattedSubtotal(false);
    }

    /**
     * Only the per-line second discount is cleared; the discount code and amount are left as they
     * are.
     */
    public final void resetPrices(){
        for(int i=0; i<data.items.size(); i++) {
            data.items.get(i).secondDiscountPercent = "0";
        }
    }
}
