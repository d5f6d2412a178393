package com.gallarex.delifood.api;

/**
 * One payment, as parsePayments reads it. Five public string fields with no defaults, so each
 * starts null.
 */
public final class TextRecord {
    public String createdAt, orderId, amount, authority, status;
}
