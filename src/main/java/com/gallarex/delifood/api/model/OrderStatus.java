/*
 * The order states as plain enum constants, with no fields or behavior.
 */
package com.gallarex.delifood.api.model;

/**
 * An order's state, from the status codes 0 to 4 in that order.
 */
public enum OrderStatus {
    NEW, SENT, RECEIVED, RESERVED, CANCELLED
}
