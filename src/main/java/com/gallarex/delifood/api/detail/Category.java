/*
 * Serializable category record filled by CategoryResponse.parseCategories; selected starts false.
 */
package com.gallarex.delifood.api.detail;

import java.io.Serializable;

public final class Category implements Serializable {
    public int categoryId;
    public String name;
    String imageUrl;
    public boolean selected = false;
}
