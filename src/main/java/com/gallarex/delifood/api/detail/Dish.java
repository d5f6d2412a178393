/*
 * Serializable dish record that formats its price for display. getDiscountedPrice compounds the
 * dish's own discounts and its menu's offPercent, then rounds to at most two decimals and passes
 * the text through NumberFormatter. The image URL is stored with ApiClient.baseUrl prefixed and
 * must be set through setImageUrl before getImageUrl is read.
 */
package com.gallarex.delifood.api.detail;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.tools.NumberFormatter;

public final class Dish implements Serializable {
    private String imageUrl;
    public int dishId;
    public Restaurant restaurant;
    public Menu menu;
    public String thumbnail;
    public String description;
    public boolean available;
    public boolean featured;
    public String price;
    public String discountPercent = "0";
    public String secondDiscountPercent = "0";
    public List<Dish> options = new ArrayList<>();
    public int quantity = 0;

    public final String getImageUrl() {
        if (imageUrl.contains("placeholder")) {
            return "http://";
        } else {
            return imageUrl;
        }
    }

    public final String getFormattedPrice() {
        String input = (new DecimalFormat("#.##")).format(Double.valueOf(price)).toString();
        input = NumberFormatter.format(input);
        return input;
    }

    /**
     * Discounts apply one after another to the already reduced price, e.g. price 100,
     * discountPercent 10, secondDiscountPercent 20 and offPercent 5 on the first tab give 100, 90,
     * 72, 68.4. With optionSelected the raw price is used and menu is not touched.
     */
    public final String getDiscountedPrice(boolean optionSelected, boolean isFirstTab) {
        double totalPrice;
        if (!optionSelected) {
            totalPrice = Double.parseDouble(price);
            totalPrice = totalPrice - totalPrice * Double.parseDouble(discountPercent) / 100;
            if (isFirstTab) {
                totalPrice = totalPrice - totalPrice * Double.parseDouble(secondDiscountPercent) / 100;
            }
            totalPrice = totalPrice - totalPrice * Double.parseDouble(menu.offPercent) / 100;
        } else {
            totalPrice = Double.valueOf(price);
        }
        String twoDigitsValue = new DecimalFormat("#.##").format(totalPrice).toString();
        twoDigitsValue = NumberFormatter.format(twoDigitsValue);
        return twoDigitsValue;
    }

    public final void increaseQuantity() {
        quantity++;
    }

    public final void setImageUrl(String url) {
        imageUrl = ApiClient.baseUrl + url;
    }
}
