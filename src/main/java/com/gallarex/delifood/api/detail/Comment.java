/*
 * Holds one parsed restaurant review, filled by Restaurant.parseComments.
 */
package com.gallarex.delifood.api.detail;

public final class Comment {
    int commentId;
    public String createdAt;
    public String text;
    public String rate;
    public String author;
}
