/*
 * Values passed between activities as a serializable intent extra, read by CommentFragment.
 */
package com.gallarex.delifood.activities;

import java.io.Serializable;

public enum ParentTab implements Serializable {
    MainPageTab,
    CategoryTab,
    Location,
    FoodActivity,
    TopRestaurant,
    Search
}
