/*
 * A discount of a fixed amount, read from the discount_codes list.
 */
package com.gallarex.delifood.api.model.discount;

public final class AmountDiscount extends Discount {

    public double amount;

    public AmountDiscount(int type) {
        super(type);
    }

}
