/*
 * A mutable Gregorian year, month and day, with a copy method and a constructor that fills the
 * fields from today or from a Calendar.
 */
package com.gallarex.delifood.calendar;

import java.util.Calendar;

/**
 * A Gregorian date with a 1-based month, the input of CalendarConverter.toPersian.
 */
public final class GregorianDate
    extends DateBase
{
    public int year;

    public int month;

    public int day;

    /**
     * Today's date.
     */
    public GregorianDate()
    {
        this(Calendar.getInstance());
    }

    public GregorianDate(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public GregorianDate(Calendar calendar)
    {
        // Calendar.MONTH is 0-based, hence the +1; a Calendar set in January gives month 1.
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * No setter checks its range; any int is stored.
     */
    public void setYear(int year)
    {
        this.year = year;
    }

    public void setMonth(int month)
    {
        this.month = month;
    }

    public void setDay(int day)
    {
        this.day = day;
    }

    @Override
    public final DateBase copy()
    {
        // Returns a new object, so changing the copy leaves this date as it is.
        return new GregorianDate(year, month, day);
    }

}
