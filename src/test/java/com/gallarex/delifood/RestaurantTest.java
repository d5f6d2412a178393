/*
 * Checks Restaurant on its own, without Android or a server: opening hours set by hand, JSON
 * replies passed straight to the parse methods, and the formatting of the rating string. Each test
 * makes its own Restaurant, so no state passes between tests. Within one test, though, the parse
 * checks rely on the same object keeping its fields from one parse call to the next.
 */
package com.gallarex.delifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallarex.delifood.api.detail.Comment;
import com.gallarex.delifood.api.detail.Restaurant;
import com.gallarex.delifood.api.detail.WeekDay;
import com.gallarex.delifood.tools.AppStrings;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class RestaurantTest {

    /** Open on Sunday 09:30-14:15 and 18:00-23:00 (the second range in the break fields). */
    private static Restaurant sundayRestaurant() {
        Restaurant r = new Restaurant();
        // Only one day is listed, so any other weekday must report closed whatever the time.
        r.openDays = Arrays.asList(WeekDay.sun);
        r.workStart = "09:30:00";
        r.workEnd = "14:15:00";
        r.breakStart = "18:00:00";
        r.breakEnd = "23:00:00";
        return r;
    }

    // 1400-01-01 (month index 0) is Sunday 2021-03-21; 1400-01-02 a Monday
    @Test
    public void isOpenAtChecksDayWindowsAndEdgeMinutes() {
        Restaurant r = sundayRestaurant();
        assertTrue(r.isOpenAt(1400, 0, 1, 12, 0));
        assertFalse(r.isOpenAt(1400, 0, 1, 9, 20));
        // Both ends of each window count as open: the start minute passes here, and the end
        // minutes 14:15 and 23:00 pass below, while one minute past either end fails.
        assertTrue(r.isOpenAt(1400, 0, 1, 9, 30));
        assertTrue(r.isOpenAt(1400, 0, 1, 14, 15));
        assertFalse(r.isOpenAt(1400, 0, 1, 14, 16));
        // A time that falls between the two ranges is closed, so the day is not treated as one
        // span from the first start to the last end.
        assertFalse(r.isOpenAt(1400, 0, 1, 16, 0));
        assertTrue(r.isOpenAt(1400, 0, 1, 20, 0));
        assertTrue(r.isOpenAt(1400, 0, 1, 23, 0));
        assertFalse(r.isOpenAt(1400, 0, 1, 23, 1));
        // The same noon that is open on the listed day fails on the next day, because only
        // weekdays in openDays are checked for windows.
        assertFalse(r.isOpenAt(1400, 0, 2, 12, 0));
    }

    @Test
    public void parseMenusReadsMenusAndKeepsOldListOnFailure() {
        Restaurant r = new Restaurant();
        // The menus are read from response.menus, and off_percent stays the string it was sent as,
        // as the check on findMenuById shows.
        List<?> menus = r.parseMenus("{\"response\":{\"success\":\"true\",\"menus\":[{\"id\":3,\"name\":\"Pizza\",\"off_percent\":\"10\"}]}}");
        assertTrue(r.loadSuccess);
        assertEquals(1, menus.size());
        assertEquals("10", r.findMenuById(3).offPercent);
        // An id that no parsed menu has gives null rather than an exception.
        assertNull(r.findMenuById(4));

        // A reply with success false clears loadSuccess and copies msg into errorMessage. The list
        // from the earlier call is kept, as the size of 1 below shows.
        r.parseMenus("{\"response\":{\"success\":\"false\",\"msg\":\"no menus\"}}");
        assertFalse(r.loadSuccess);
        assertEquals("no menus", r.errorMessage);
        assertEquals(1, r.menus.size());

        // Text that is not JSON at all ends in the shared offline message instead of an exception
        // escaping the parse call.
        r.parseMenus("not json");
        assertEquals(AppStrings.offlineMessage, r.errorMessage);
    }

    @Test
    public void parseCommentsGivesPersianDatesAndAuthors() {
        Restaurant r = new Restaurant();
        List<Comment> comments = r.parseComments("{\"response\":{\"success\":\"true\",\"comments\":["
                + "{\"id\":1,\"text\":\"good\",\"rate\":\"4\",\"created_at\":\"2021-03-21 10:00:00\",\"name\":\"Ali\",\"family\":\"Rezaei\"},"
                + "{\"id\":2,\"text\":\"ok\",\"rate\":\"3\",\"created_at\":\"null\",\"name\":\"Sara\",\"family\":\"Ahmadi\"}]}}");
        assertTrue(r.loadSuccess);
        // The created_at timestamp becomes a Persian calendar date with unpadded month and day,
        // and author joins name and family with one space.
        assertEquals("1400-1-1", comments.get(0).createdAt);
        assertEquals("Ali Rezaei", comments.get(0).author);
        // The literal text null in created_at is passed through as it is, with no conversion
        // attempted.
        assertEquals("null", comments.get(1).createdAt);

        // An item that lacks its fields makes the whole load fail even though success is true, so
        // errors inside items also end in the offline message.
        r.parseComments("{\"response\":{\"success\":\"true\",\"comments\":[{\"id\":1}]}}");
        assertFalse(r.loadSuccess);
        assertEquals(AppStrings.offlineMessage, r.errorMessage);
    }

    @Test
    public void ratingKeepsOneDecimal() {
        Restaurant r = new Restaurant();
        r.rating = "4.25";
        // 4.25 gives 4.2, not 4.3: the rating keeps one decimal without rounding the half up.
        assertEquals("4.2", r.getRating());
    }
}
