/*
 * Holds a Persian year, month and day and checks them when constructed, throwing the matching
 * Invalid*Exception on a bad value. The allowed day depends on the month and, for month 12, on
 * isLeapYear. copy and clone both build a fresh instance through the same checks.
 */
package com.gallarex.delifood.calendar;

public final class PersianDate
    extends DateBase
{
    /**
     * The fields are public, so writing them directly skips every constructor check.
     */
    public int year;

    public int month;

    public int day;

    public PersianDate(int year, int month, int day)
    {
        if (year == 0)
            throw new InvalidYearException("Year 0 is invalid!");
        this.year = year;
        this.day = 1;
        if ((month <= 0) || (month > 12))
            throw new InvalidMonthException((new StringBuilder()).append("month ").append(month).append(" is out of range!").toString());
        this.setDay(this.day);
        this.month = month;
        // setDay reads the month field, so this call must come after the assignment above. For
        // example, (1400, 12, 30) passes only if the year is leap.
        this.setDay(day);
    }

    private void setDay(int value)
    {
        if (value <= 0)
            throw new InvalidDayException((new StringBuilder()).append("day ").append(value).append(" is out of range!").toString());
        // Months 1 to 6 allow up to 31 days and months 7 to 11 up to 30. Month 12 allows 30 in a
        // leap year, otherwise 29.
        if ((month <= 6) && (value > 31))
            throw new InvalidDayException((new StringBuilder()).append("day ").append(value).append(" is out of range!").toString());
        if ((month > 6) && (month <= 12) && (value > 30))
            throw new InvalidDayException((new StringBuilder()).append("day ").append(value).append(" is out of range!").toString());
        if (isLeapYear() && (month == 12) && (value > 30))
            throw new InvalidDayException((new StringBuilder()).append("day ").append(value).append(" is out of range!").toString());
        if ((!(isLeapYear())) && (month == 12) && (value > 29))
            throw new InvalidDayException((new StringBuilder()).append("day ").append(value).append(" is out of range!").toString());
        day = value;
    }

    private PersianDate duplicate()
    {
        // Goes through the constructor, so the copy is validated again.
        return new PersianDate(year, month, day);
    };

    private boolean isLeapYear()
    {
        long l1;
        if (year > 0)
            l1 = year - 474L;
        else
            l1 = 473L;
        long l2 = 474L + (l1 % 2820L);
        // A positive year is shifted by 474 and folded into a 2820-year range. For 1399 this gives
        // l2 = 1399 and (1437*682) % 2816 = 66; since 66 is below 682, the year is leap.
        return ((l2 + 38L) * 682L) % 2816L < 682L;
    };

    @Override
    public final DateBase copy()
    {
        return this.duplicate();
    };

    @Override
    public final Object clone()
    {
        return this.duplicate();
    };

}
