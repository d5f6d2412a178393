package com.gallarex.delifood.api.detail;

/**
 * Plain bounds holder; nothing here checks that min does not exceed max.
 */
public final class IntRange {
    public int min;
    public int max;
}
