/*
 * Integer tags for discount kinds that adapters and parsers compare as plain ints.
 */
package com.gallarex.delifood.api.model.discount;

/**
 * Tags given to parseDiscounts. Event discounts are the food discounts, so FOOD equals EVENT.
 */
public final class DiscountType {
    public static final int EVENT = 0;
    public static final int OVERBOUGHT = 1;
    public static final int INTRODUCE = 2;
    public static final int FOOD = EVENT;
}
