/*
 * Holds one parsed order and derives its money totals and display texts. calculateTotal sums each
 * unit's discounted dish price, turns any per-dish second discounts into discountAmount, then
 * subtracts that amount and adds the restaurant's shipping cost. The other formatters read the
 * same fields. restaurant, items and createdAt come from the parser and must be set before a total
 * or the date is requested.
 */
package com.gallarex.delifood.api.model;

import com.gallarex.delifood.api.detail.Dish;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.calendar.CalendarConverter;
import com.gallarex.delifood.calendar.GregorianDate;
import com.gallarex.delifood.calendar.PersianDate;
import com.gallarex.delifood.tools.NumberFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class Order {

    public Restaurant restaurant;

    /**
     * Last result of calculateTotal, kept as text.
     */
    private String total;

    public List<Dish> items = new ArrayList<>();
    public int orderId;

    public OrderStatus status;
    public String createdAt;             // created_at
    /**
     * Defaults to "0", so the totals still parse when the server sent no discount amount.
     */
    public String discountAmount = "0";    // discount_amount
    public String description;
    public String discountCode = "";

    /**
     * Pads a date part to two digits: 0 gives "00", 7 gives "07", and 12 stays "12".
     */
    private static String padTwoDigits(int number) {

        String final_result;

        if (number == 0)
            final_result = "00";
        else if (number / 10 == 0)
            final_result = "0" + number;
        else
            final_result = number + "";

        return final_result;

    }

    /**
     * Example: take a dish with quantity 2 whose getDiscountedPrice calls return 100 with the
     * second flag false and 90 with it true. The loop adds 200 and records 20, so discountAmount
     * becomes "20.0". Applying the discount gives 180, and a shipping cost of "15" ends at
     * "195.0". Because the call rewrites discountAmount, getFormattedDiscount shows the derived
     * value afterwards.
     */
    public String calculateTotal(boolean applyDiscount) {

        double total = 0.0;
        double secondDiscount = 0.0;

        for (Dish d : items) {

            for (int i = 0; i < d.quantity; i++) {

                total += Double.parseDouble(d.getDiscountedPrice(applyDiscount, false));

                if (Double.parseDouble(d.secondDiscountPercent) != 0) {
                    secondDiscount += Double.parseDouble(d.getDiscountedPrice(applyDiscount, false))
                            - Double.parseDouble(d.getDiscountedPrice(applyDiscount, true));
                }

            }

        }
        // Every unit's second discount, summed over the dishes that carry one.
        if (secondDiscount != 0)
            discountAmount = String.valueOf(secondDiscount);

        // The discountAmount subtracted here may be the server value or the one set above.
        if (applyDiscount) {
            total -= Double.parseDouble(discountAmount);
        }

        // The shipping cost from the parsed order is always added.
        total += Double.parseDouble(restaurant.shippingCost);

        this.total = String.valueOf(total);

        return this.total;

    }

    public void addItem(Dish d) {

        items.add(d);

    }

    public String getFormattedDiscount() {

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        double discount = Double.parseDouble(discountAmount);

        String formattedDiscount = decimalFormat.format(discount);

        return NumberFormatter.format(formattedDiscount);

    }

    /**
     * Unlike calculateTotal, this sums price times quantity without the second discount, the order
     * discount or shipping.
     */
    public String getFormattedSubtotal(boolean applyDiscount) {

        double subtotal = 0;

        for (Dish d : items) {

            double price;

            price = Double.parseDouble(d.getDiscountedPrice(applyDiscount, false));

            subtotal += (price * d.quantity);

        }

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        String s = decimalFormat.format(subtotal);

        return NumberFormatter.format(s);

    }

    /**
     * Returns a fixed label for each of the five statuses and a fallback label for anything else.
     */
    public String getStatusText() {

        String statusText;

        switch (status) {

            case NEW:
                statusText = "جدید";
                break;

            case SENT:
                statusText = "فرستاده شده";
                break;

            case RECEIVED:
                statusText = "دریافت شده";
                break;

            case RESERVED:
                statusText = "رزرو شده";
                break;

            case CANCELLED:
                statusText = "کنسل شده";
                break;

            default:
                statusText = "خطا";
                break;

        }

        return statusText;

    }

    /**
     * Reads year, month and day from characters 0-3, 5-6 and 8-9 of createdAt, so it needs a
     * "YYYY-MM-DD" prefix. It converts that Gregorian date to Persian before padding each part.
     */
    public String getFormattedDate() {

        GregorianDate g = new GregorianDate(Integer.valueOf(createdAt.substring(0, 4)), Integer.valueOf(createdAt.substring(5, 7)), Integer.valueOf(createdAt.substring(8, 10)));

        PersianDate p = CalendarConverter.toPersian(g);

        return padTwoDigits(p.year) + "-" + padTwoDigits(p.month) + "-" + padTwoDigits(p.day);

    }

}
