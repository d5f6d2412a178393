/*
 * Holds a restaurant's profile and parses its menu and comment replies into Menu and Comment
 * lists. parseMenus and parseComments share loadSuccess and errorMessage, so each call overwrites
 * the other's outcome and callers must read them right after the call they care about. isOpenAt
 * converts a Persian date with a zero-based month to a Gregorian one by way of a day number, finds
 * its weekday in openDays, then tests the time against the work window and the break window.
 * isOpenNow feeds it the current time, and findMenuById needs menus filled by a successful
 * parseMenus.
 */
package com.gallarex.delifood.api.detail;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gallarex.delifood.calendar.CalendarConverter;
import com.gallarex.delifood.calendar.GregorianDate;
import com.gallarex.delifood.calendar.PersianDate;
import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.tools.AppStrings;
import com.gallarex.delifood.tools.NumberFormatter;

public final class Restaurant implements Serializable {

    public String name = "NAME NOT SET";
    private String logoUrl;
    public boolean hasFreeDelivery;
    public String shippingCost = "0";
    public String discountPercent = "0";
    public String description;
    public String foodDiscountPercent = "0";
    public int categoryId;
    public boolean isTop;
    public int restaurantId;
    public String rating;
    public int reviewCount = 0;
    public String optionalLabel = "";
    public String minOrder;
    public String longitude;
    public String latitude;
    public String phone;
    public String workStart;
    public String workEnd;
    public String breakStart;
    public String breakEnd;
    public String address;
    public List<WeekDay> openDays;
    public List<Menu> menus;
    public List<Comment> comments;
    public boolean loadSuccess;
    public boolean loaded = false;
    /**
     * Starts as the offline text, so a restaurant whose data was never parsed already reports that
     * message.
     */
    public String errorMessage = AppStrings.offlineMessage;
    public boolean isNew;
    public boolean isActive;

    /**
     * Like parseComments, returns the field rather than the local list; if the first call fails
     * menus stays null, and a later failure keeps the previous menus.
     */
    public final List<Menu> parseMenus(String jsonString) {
        List<Menu> result = new ArrayList<>();
        loadSuccess = false;
        try {
            JSONObject responseJSONObject = new JSONObject(jsonString);
            JSONObject jsonObject = responseJSONObject.getJSONObject("response");
            if (jsonObject.getString("success").equals("true")) {
                JSONArray menuJSONArray = jsonObject.getJSONArray("menus");
                for (int j = 0; j < menuJSONArray.length(); j++) {
                    JSONObject subObject = menuJSONArray.getJSONObject(j);
                    Menu menu = new Menu();
                    menu.menuId = subObject.getInt("id");
                    menu.name = subObject.getString("name");
                    // Each menu points back to this restaurant and keeps offPercent as text;
                    // Dish.getDiscountedPrice parses it as a percentage.
                    menu.restaurant = this;
                    menu.offPercent = subObject.getString("off_percent");
                    result.add(menu);
                }
                menus = result;
                loadSuccess = true;
            } else {
                errorMessage = jsonObject.getString("msg");
            }
        } catch (JSONException e) {
            errorMessage = AppStrings.offlineMessage;
            e.getMessage();
        }
        return menus;
    }

    public final List<Comment> parseComments(String jsonString) {
        List<Comment> result = new ArrayList<>();
        loadSuccess = false;
        // comments is pointed at the new list before parsing, so a failed reply yields an empty
        // list and a JSONException midway leaves the entries added so far visible.
        comments = result;
        try {
            JSONObject responseJSONObject = new JSONObject(jsonString);
            JSONObject jsonObject = responseJSONObject.getJSONObject("response");
            if (jsonObject.getString("success").equals("true")) {
                JSONArray commentsJSONArray = jsonObject.getJSONArray("comments");
                for (int j = 0; j < commentsJSONArray.length(); j++) {
                    JSONObject subObject = commentsJSONArray.getJSONObject(j);
                    Comment comment = new Comment();
                    comment.commentId = subObject.getInt("id");
                    comment.text = subObject.getString("text");
                    comment.rate = subObject.getString("rate");
                    comment.createdAt = subObject.getString("created_at");
                    // created_at must begin with yyyy-MM-dd: characters 0-4 give the year, 5-7 the
                    // month and 8-10 the day, e.g. "2021-03-05 10:00" gives 2021, 3, 5; the
                    // literal text "null" is kept unconverted.
                    String date = comment.createdAt;
                    /* converting the Gregorian date to a Persian date */
                    if (!date.equals("null")) {
                        GregorianDate gCal = new GregorianDate();
                        gCal.setMonth(Integer.valueOf(date.substring(5, 7)));
                        gCal.setDay(Integer.valueOf(date.substring(8, 10)));
                        gCal.setYear(Integer.valueOf(date.substring(0, 4)));
                        PersianDate pCal = CalendarConverter.toPersian(gCal);
                        comment.createdAt = pCal.year + "-" + pCal.month + "-" + pCal.day;
                    }
                    // Author is the name and family fields joined by one space.
                    comment.author = String.format("%s %s", subObject.getString("name"), subObject.getString("family"));
                    result.add(comment);
                }
                comments = result;
                loadSuccess = true;
            } else {
                errorMessage = jsonObject.getString("msg");
            }
        } catch (JSONException e) {
            errorMessage = AppStrings.offlineMessage;
            e.getMessage();
        }
        return comments;
    }

    /**
     * Scans every menu, so the last menu with a matching id wins; returns null when none matches.
     */
    public final Menu findMenuById(int menuId) {
        Menu selectedMenu = null;
        for (Menu m : menus) {
            if (m.menuId == menuId) {
                selectedMenu = m;
            }
        }
        return selectedMenu;
    }

    /**
     * Rounds the rating to one decimal, e.g. "4.36" becomes "4.4", before NumberFormatter.
     */
    public final String getRating() {
        String input = (new DecimalFormat("#.#")).format(Double.valueOf(rating)).toString();
        input = NumberFormatter.format(input);
        return input;
    }

    /**
     * Same placeholder rule as Dish.getImageUrl; setLogoUrl must run first or logoUrl is null.
     */
    public final String getLogoUrl() {
        if (logoUrl.contains("placeholder")) {
            return "http://";
        } else {
            return logoUrl;
        }
    }

    public final void setLogoUrl(String url) {
        logoUrl = ApiClient.baseUrl + url;
    }

    /**
     * Keeps the first five characters, e.g. "13:30:00" becomes "13:30".
     */
    public final String getBreakStart() {
        return breakStart.substring(0, 5);
    }

    public final String getBreakEnd() {
        return breakEnd.substring(0, 5);
    }

    /**
     * month is zero-based, the other fields one-based; hour and minutes are compared to the HH:mm
     * prefixes of workStart, workEnd, breakStart and breakEnd.
     */
    public final boolean isOpenAt(int year, int month, int day, int hour, int minutes) {

        PersianDate pCal = new PersianDate(year, month + 1, day);
        GregorianDate gCal;
        /* conversion starts */
        int date = pCal.year, month1 = pCal.month, day1 = pCal.day;

        /* Julian day number of the Persian date */
        if (date >= 0) {
            date = date - 474;
        } else {
            date = date - 473;
        }
        // Counts days: the year is reduced within a 2820-year cycle, then the days of earlier
        // years, of earlier months in that year and the day of month are added, and the whole
        // cycles removed by the modulo are added back last.
        long m = 474 + (date % 2820);
        long n = (m * 682 - 110) / 2816 + (long) 365 * (m - 1);
        n = n + (month1 <= 7 ? (long) 31 * (month1 - 1) : (long) 30 * (month1 - 1) + 6);
        n = n + day1;
        n = n + 1948320 + (date / 2820) * 1029983;
        long g, dg, mg, jg, carry;
        long h, yg, z, c, e, k, mc, yc;
        /* Julian day number to Gregorian date */
        if (n > 2299160) {
            g = (4 * (n + 68569)) / 146097;
            h = n + 68569 - (146097 * g + 3) / 4;
            yg = (4000 * (h + 1) / 1461001);
            dg = h - (1461 * yg) / 4 + 31;
            mg = (80 * dg / 2447);
            jg = g - 49;
            dg = dg - (2447 * mg) / 80;
            carry = mg / 11;
            yg = 100 * jg + yg + carry;
            mg = mg + 2 - 12 * carry;
            gCal = new GregorianDate((int) yg, (int) mg, (int) dg);
        } else {
            n += 1402;
            z = (n - 1) / 1461;
            c = n - 1461 * z;
            e = (c - 1) / 365 - c / 1461;
            k = (long) c - 365 * e + 30;
            mc = 80 * k / 2447;
            // The day parameter is reused here to hold the computed day of month.
            day = (int) (k - 2447 * mc / 80);
            carry = mc / 11;
            yc = 4 * z + e + carry - 4716;
            mc = mc + 2 - 12 * carry;
            gCal = new GregorianDate((int) yc, (int) mc, day);

        }

        /* conversion ends */
        int year1 = gCal.year, month2 = gCal.month, day2 = gCal.day;

        /* lets use the Calendar built-in function */
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence month2 - 1; the time-of-day fields left from
        // getInstance do not affect the weekday.
        cal.set(Calendar.YEAR, year1);
        cal.set(Calendar.MONTH, month2 - 1);
        cal.set(Calendar.DAY_OF_MONTH, day2);

        // Maps Calendar's weekday constants onto WeekDay so it can be compared by identity with
        // openDays entries.
        WeekDay weekDay = null;
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case (Calendar.MONDAY):
                weekDay = WeekDay.mon;
                break;
            case (Calendar.TUESDAY):
                weekDay = WeekDay.tue;
                break;
            case (Calendar.WEDNESDAY):
                weekDay = WeekDay.wed;
                break;
            case (Calendar.THURSDAY):
                weekDay = WeekDay.thu;
                break;
            case (Calendar.FRIDAY):
                weekDay = WeekDay.fri;
                break;
            case (Calendar.SATURDAY):
                weekDay = WeekDay.sat;
                break;
            case (Calendar.SUNDAY):
                weekDay = WeekDay.sun;
                break;

        }
        boolean isOpenToday = false;
        // openDays must be non-null; an empty list means closed every day.
        for (WeekDay w : openDays) {
            if (weekDay == w) {
                isOpenToday = true;
                break;
            }
        }

        /* Business logic for showing the restaurant is open or not */
        boolean isOpenNow;
        // Every hour from the start hour to the end hour counts, then minutes are checked at the
        // edge hours, e.g. workStart 09:30 and workEnd 22:00 give false at 9:15, true at 22:00 and
        // false at 22:01 before the break check.
        if (isOpenToday && Integer.parseInt(workStart.substring(0, 2)) <= hour
                && Integer.parseInt(workEnd.substring(0, 2)) >= hour) {
            isOpenNow = true;
            if (hour == Integer.parseInt(workStart.substring(0, 2))) {
                if (Integer.parseInt(workStart.substring(3, 5)) <= minutes) {
                    isOpenNow = true;
                } else isOpenNow = false;
            }
            if (hour == Integer.parseInt(workEnd.substring(0, 2))) {
                if (Integer.parseInt(workEnd.substring(3, 5)) >= minutes) {
                    isOpenNow = true;
                } else isOpenNow = false;
            }
        } else {
            isOpenNow = false;
        }
        // The break window is tested the same way and, when the day is open, a time inside it also
        // counts as open.
        if (isOpenToday && !isOpenNow && Integer.parseInt(breakStart.substring(0, 2)) <= hour
                && Integer.parseInt(breakEnd.substring(0, 2)) >= hour) {
            isOpenNow = true;
            if (hour == Integer.parseInt(breakStart.substring(0, 2))) {
                if (Integer.parseInt(breakStart.substring(3, 5)) <= minutes) {
                    isOpenNow = true;
                } else isOpenNow = false;
            }
            if (hour == Integer.parseInt(breakEnd.substring(0, 2))) {
                if (Integer.parseInt(breakEnd.substring(3, 5)) >= minutes) {
                    isOpenNow = true;
                } else isOpenNow = false;
            }
        }
        return isOpenNow;
    }

    /**
     * Converts today's Gregorian date to Persian and passes month - 1, because isOpenAt adds 1
     * back before converting.
     */
    public final boolean isOpenNow() {
        PersianDate pCal = CalendarConverter.toPersian(new GregorianDate(Calendar.getInstance()));

        return isOpenAt(pCal.year, pCal.month - 1, pCal.day, Calendar.getInstance().getTime().getHours(), Calendar.getInstance().getTime().getMinutes());
    }

}
