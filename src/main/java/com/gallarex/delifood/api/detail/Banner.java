package com.gallarex.delifood.api.detail;

/**
 * Plain holder of an offered restaurant's menu and food discounts, stored exactly as assigned.
 */
public final class Banner {
    public int restaurantId;
    public String menuDiscount;
    public String foodDiscount;
}
