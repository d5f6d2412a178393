/*
 * Kinds of order lists; OrdersFragment adds a delivered filter for FINISHED_ORDER.
 */
package com.gallarex.delifood.fragment;

import java.io.Serializable;

public enum OrderType implements Serializable {
    FINISHED_ORDER,
    PROCESSING_ORDER,
    DISCOUNT_EVENT,
    DISCOUNT_OVERBOUGHT,
    DISCOUNT_INTRODUCE
}
