/*
 * Converts a GregorianDate to a PersianDate using a shared day number. toPersian first turns the
 * Gregorian fields into that day number. It then finds the Persian year and month by comparing the
 * number against persianDayNumber, which gives the day number of the first day of a given Persian
 * month.
 */
package com.gallarex.delifood.calendar;

public final class CalendarConverter {
    private static long persianDayNumber(int year, int month)
    {
        int i;
        long l;
        long l2;
        if (year >= 0)
        {
            l = 474L;
            l2 = 474L + ((long)(year - 474) % 2820L);
        } else
        {
            l = 473L;
            l2 = 474L + ((long)(year - 473) % 2820L);
        }
        // Offset of the month's first day within the year: months 1 to 6 have 31 days, so month 7
        // starts at 6*31 = 186 and month 8 at 7*30+6 = 216.
        if (month <= 7)
            i = (month - 1) * 31;
        else
            i = (month - 1) * 30 + 6;
        return ((long)i + 1L + (682L * l2 - 110L) / 2816L) + (l2 - 1L) * 365L + (long)(1029983L * ((long)(year - (int)l) / 2820L)) + 1948320L;
    }

    public static PersianDate toPersian(GregorianDate gd)
    {
        long l1 = gd.year;
        long l2 = gd.month;
        long l3 = gd.day;
        long l4;
        // Dates later than the cutoff tested here use the first day-number formula; earlier ones
        // use the second.
        if ((l1 > 1582L) || ((l1 == 1582L) && (l2 > 10L)) || ((l1 == 1582L) && (l2 == 10L) && (l3 > 14L)))
            l4 =
                1461L * (l1 + 4800L + (l2 - 14L) / 12L) / 4L + 367L * (l2 - 2L - 12L * ((l2 - 14L) / 12L)) / 12L - (l1 + 4900L + (l2 - 14L) / 12L) / 100L * 3L / 4L + l3 - 32075L;
        else
            l4 = l3 + (367L * l1 - (long)Math.floor((7L * (l1 + 5001L + (l2 - 9L) / 7L)) / 4) + 275L * l2 / 9L) +
                1729777L;
        long l5 = l4 - persianDayNumber(475, 1);
        // l5 counts days since the start of year 475. It is split into whole blocks of 1029983
        // days, each counted as 2820 years, and l7 holds the days left over.
        long l6 = 2820L * (l5 / 1029983L);
        long l7 = l5 % 1029983L;
        long l8;
        // The last day of a block maps straight to its year 2820; any other remainder goes through
        // the formula.
        if (l7 == 1029982L)
            l8 = 2820L;
        else
        {
            long l12 = l7 / 366L;
            l8 = l12 + (long)Math.floor((2134L * l12 + (2816L * (l7 % 366L) + 2815L)) / 1028522.0) + 1L;
        }
        int n5 = (int)(474L + (l6 + l8));
        // Results at or below zero step down by one, so year 0 is skipped, matching PersianDate's
        // refusal of year 0.
        if (n5 <= 0)
            n5--;
        long l11 = 1 + l4 - persianDayNumber(n5, 1);
        int n7;
        // l11 is the 1-based day of the year. Up to 186 it falls in the 31-day months (32 gives
        // ceil(32/31) = 2); beyond that it falls in 30-day months after a 6-day shift (187 gives
        // ceil(181/30) = 7).
        if (l11 <= 186L)
            n7 = (int)Math.ceil(l11 / 31.0);
        else
            n7 = (int)Math.ceil((l11 - 6L) / 30.0);
        return new PersianDate(n5, n7, (int)l4 - (int)persianDayNumber(n5, n7) + 1);
    }
}
