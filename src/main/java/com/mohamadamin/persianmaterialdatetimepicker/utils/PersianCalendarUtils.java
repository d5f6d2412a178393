/*
 * Turns a Persian date into a Julian day number. floorMod folds the year offset from 474 into a
 * 2820-year cycle, so years before 474 still land in 0 to 2819. toJulianDay then sums the epoch,
 * whole years and leap days within the cycle, a fixed count per full cycle, the days before the
 * month, and the day.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

public final class PersianCalendarUtils {
    // floor modulo
    public static long floorMod(double x, double y) {
        // Unlike %, the result takes the sign of y: floorMod(-1, 2820) is 2819.
        return (long) (x - Math.floor(x / y)*y);
    }

    // Julian day number of a Persian date, month is 0-based
    public static long toJulianDay(long year, int month, int day) {
        long julianDay;
        // Added first, so every result is this day number plus an offset; a change here shifts all
        // dates by the same amount.
        int PERSIAN_EPOCH = 1948320;
        // Days before the month are 31 for each of the first six months and 30 after that, so
        // month 7 adds 216.
        julianDay = PERSIAN_EPOCH + (365*(floorMod(year-474,2820)+474-1)) +
                (long) Math.floor((682*(floorMod(year - 474, 2820) + 474) - 110)/2816.0) +
                1029983*((long) Math.floor((year - 474)/2820.0)) +
                (month < 7 ? 31 * (month) : 30 * (month ) + 6) +
                day;
        return julianDay;
    }
}
