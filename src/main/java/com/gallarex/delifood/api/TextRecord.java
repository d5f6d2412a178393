package com.gallarex.delifood.api;

/**
 * Five public string fields with no defaults, so each starts null.
 */
public final class TextRecord {
    public String value1, value2, value3, value4, value5;
}
