/*
 * A percentage discount on one named food at one named restaurant, read from evet_discounts.
 */
package com.gallarex.delifood.api.model.discount;

public final class FoodDiscount extends Discount {

    public double percent;
    public String foodName;
    public String restaurantName;

    public FoodDiscount(int type) {
        super(type);
    }

}
