/*
 * Checks the Gregorian-to-Persian date conversion, the Persian date check for day 30 of the last
 * month, the zero-padded date of an order, and the picker library's PersianCalendar in both
 * directions.
 */
package com.gallarex.delifood;

import static org.junit.Assert.assertEquals;

import com.gallarex.delifood.api.model.Order;
import com.gallarex.delifood.calendar.CalendarConverter;
import com.gallarex.delifood.calendar.GregorianDate;
import com.gallarex.delifood.calendar.InvalidDayException;
import com.gallarex.delifood.calendar.PersianDate;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import org.junit.Test;

import java.util.TimeZone;

public class CalendarTest {

    /**
     * Formats the converted date as year-month-day with no zero padding, so the expected strings
     * stay short.
     */
    private static String persian(int y, int m, int d) {
        PersianDate p = CalendarConverter.toPersian(new GregorianDate(y, m, d));
        return p.year + "-" + p.month + "-" + p.day;
    }

    @Test
    public void convertsKnownGregorianDatesToPersian() {
        assertEquals("1400-1-1", persian(2021, 3, 21));
        assertEquals("1403-1-1", persian(2024, 3, 20));
        assertEquals("1402-12-29", persian(2024, 3, 19));
        // 1399 is a leap year, so its last month has a day 30; in common year 1401 the constructor
        // below throws instead.
        assertEquals("1399-12-30", persian(2021, 3, 20)); // leap year end
        assertEquals("1400-7-1", persian(2021, 9, 23));   // first 30-day month
    }

    @Test(expected = InvalidDayException.class)
    public void persianDateRejectsDay30OfEsfandInCommonYear() {
        new PersianDate(1401, 12, 30);
    }

    @Test
    public void orderDateIsPersianAndZeroPadded() {
        Order order = new Order();
        order.createdAt = "2021-03-21 10:00:00";
        assertEquals("1400-01-01", order.getFormattedDate());
    }

    @Test
    public void pickerCalendarConvertsBothWays() {
        PersianCalendar calendar = new PersianCalendar();
        // The zone is fixed to GMT so the millisecond value maps to the same calendar day on any
        // test machine.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(1616284800000L); // 2021-03-21 00:00 GMT, a Sunday
        assertEquals(1400, calendar.persianYear);
        // The library's Persian month is zero-based, so 0 is the first month.
        assertEquals(0, calendar.persianMonth);
        assertEquals(1, calendar.persianDay);
        assertEquals("فروردین", calendar.getPersianMonthName());
        assertEquals("یکشنبه", calendar.getPersianWeekDayName());

        // The month argument is zero-based as well, so 6 is the seventh month.
        calendar.setPersianDate(1400, 6, 1); // Mehr 1st
        assertEquals(2021, calendar.get(java.util.Calendar.YEAR));
        assertEquals(java.util.Calendar.SEPTEMBER, calendar.get(java.util.Calendar.MONTH));
        assertEquals(23, calendar.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals("پنجشنبه", calendar.getPersianWeekDayName());
    }
}
