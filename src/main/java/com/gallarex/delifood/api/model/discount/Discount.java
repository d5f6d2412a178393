/*
 * Base discount: a code plus the type tag callers filter by.
 */
package com.gallarex.delifood.api.model.discount;

public class Discount {

    public String code;
    public int type;

    public Discount(int type) {
        this.type = type;
    }

}
