/*
 * A mutable holder for the signed-in user's profile, wallet, session token and the payments,
 * discounts and orders lists, which start as empty lists.
 */
package com.gallarex.delifood.api.model;

import com.gallarex.delifood.api.TextRecord;
import com.gallarex.delifood.api.model.discount.Discount;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, filled by ApiResponseParser.parseUser; the lists by the other parsers.
 */
public final class User {
    public int id;
    public String name;
    public String family;
    public String userCode;
    public String address;
    public String wallet;
    public boolean firstOrder;
    public String token;
    public List<TextRecord> payments = new ArrayList<>();
    public List<Discount> discounts = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();

    @Override
    public String toString() {
        // Joins name and family with one space; a null part prints as the text "null".
        return name + " " + family;
    }
}
