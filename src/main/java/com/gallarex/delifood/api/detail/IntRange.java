package com.gallarex.delifood.api.detail;

/**
 * Plain holder of a restaurant's comment count.
 */
public final class IntRange {
    public int restaurantId;
    public int count;
}
