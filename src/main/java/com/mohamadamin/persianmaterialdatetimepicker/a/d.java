package com.mohamadamin.persianmaterialdatetimepicker.a;

public final class d {
    // floor modulo
    public static long a(double x, double y) {
        // Unlike %, the result takes the sign of y: a(-1, 2820) is 2819.
        return (long) (x - Math.floor(x / y)*y);
    }

    // Julian day number of a Persian date, month is 0-based
    public static long a(long year, int month, int day) {
        long julianDay;
        int PERSIAN_EPOCH = 1948320;
        // Days before the month are 31 for each of the first six months and 30 after that, so
        // month 7 adds 216.
        julianDay = PERSIAN_EPOCH + (365*(d.a(year-474,2820)+474-1)) +
                (long) Math.floor((682*(d.a(year - 474, 2820) + 474) - 110)/2816.0) +
                1029983*((long) Math.floor((year - 474)/2820.0)) +
                (month < 7 ? 31 * (month) : 30 * (month ) + 6) +
                day;
        return julianDay;
    }
}
