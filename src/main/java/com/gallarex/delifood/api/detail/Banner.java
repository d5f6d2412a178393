package com.gallarex.delifood.api.detail;

/**
 * Plain holder; imageUrl is stored exactly as assigned, with no base URL prefix.
 */
public final class Banner {
    public int bannerId;
    public String title;
    public String imageUrl;
}
