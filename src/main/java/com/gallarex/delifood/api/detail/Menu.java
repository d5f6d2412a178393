/*
 * A serializable record of one restaurant menu: its id, name, active flag, a back link to its
 * restaurant and the percent off that dish prices read.
 */
package com.gallarex.delifood.api.detail;

import java.io.Serializable;

import com.gallarex.delifood.tools.AppStrings;

/**
 * Parsed by Restaurant.parseMenus, which links each menu back to its restaurant.
 */
public final class Menu implements Serializable {
    public int menuId;
    public String name;
    private String defaultImage = AppStrings.offlineMessage;
    /**
     * Package-private, so only classes in the detail package can set or read the link.
     */
    Restaurant restaurant;
    /**
     * Parsed as a percent in Dish.getDiscountedPrice, so it must stay numeric.
     */
    public String offPercent = "0";
    public boolean active = false;
}
