package com.mohamadamin.persianmaterialdatetimepicker.a;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Persian (Jalali) calendar built on top of {@link GregorianCalendar}.
 */
public final class b extends GregorianCalendar {

    // Persian year
    public int a;
    // Persian month, 0-based
    public int b;
    // Persian day of month
    public int c_3;
    private String d_3 = "/";

    public b() {
        super();
        // With GMT, the weekday read by get() matches the day number that d() derives from raw UTC
        // millis.
        setTimeZone(TimeZone.getTimeZone("GMT"));
    }


    private static String a(int num) {
        return (num>9?"":"0")+num;
    }

    // recomputes the Persian date fields from the current time in millis
    private void d() {
        // millis since the Julian day epoch, converted to a Julian day number
        long julianDay = (long) Math.floor(this.getTimeInMillis() - -210866803200000L) / 86400000L;

        long ycycle = julianDay - d.a(475L, 0, 1);
        long aux1 = d.a(ycycle, 1.029983E06);
        long yc = aux1 != 1029982L ? (long) Math.floor((aux1 * 2816.0 + 1.031337E06) / 1.028522E06) : 2820L;
        long year = (long) Math.floor(ycycle / 1.029983E06) * 2820L + 474L + yc;

        long doy = 1L + julianDay - d.a(year, 0, 1);

        // Days 1 to 186 fall in 31-day months and later days in 30-day months. Day 187 gives
        // ceil(181/30) - 1 = 6, the seventh month counting from 0.
        int month = (int) (doy > 186L ? Math.ceil((doy - 6L) / 30.0) - 1.0 : Math.ceil(doy / 31.0) - 1.0);

        // Packs the year, month and day into one value, which is unpacked below, so the month and
        // day must fit in 8 bits. For example, 1400, 0, 1 packs to 91750401.
        long newDate = year << 16 | month << 8 | (int) (julianDay - (d.a(year, month, 1) - 1L));

        long thisYear = newDate >> 16;
        int thisMonth = (int) (0xff00L & newDate) >> 8;
        int thisDay = (int) (newDate & 0xffL);

        this.a = (int) (thisYear <= 0L ? thisYear - 1L : thisYear);//Because there is no year zero
        this.b = thisMonth;
        this.c_3 = thisDay;
    }

    public final String a() {
        return c.a[b];
    }

    /**
     * The month is 0-based. b is set to month+1 here, but setTimeInMillis calls d(), which
     * recomputes all three fields. Years below 1 are shifted up by one, undoing the no-year-zero
     * mapping in d().
     */
    public final void a(int year, int month, int day) {
        this.a=year;
        this.b=month+1;
        this.c_3=day;

        // keep the time of day, move to the given Persian date
        this.setTimeInMillis(d.a(this.a > 0 ? (long) this.a : this.a + 1, this.b - 1, this.c_3) * 86400000L + -210866803200000L
                + d.a(this.getTimeInMillis() - -210866803200000L, 8.64E07));
    }

    public final String b() {
        String weekDayName;
        // Saturday maps to index 0 and so on up to Friday, which takes index 6 through default.
        switch (this.get(GregorianCalendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                weekDayName=c.b[0];
                break;
            case Calendar.SUNDAY:
                weekDayName=c.b[1];
                break;
            case Calendar.MONDAY:
                weekDayName=c.b[2];
                break;
            case Calendar.TUESDAY:
                weekDayName=c.b[3];
                break;
            case Calendar.WEDNESDAY:
                weekDayName=c.b[4];
                break;
            case Calendar.THURSDAY:
                weekDayName=c.b[5];
                break;
            default:
                weekDayName=c.b[6];
        }
        return  weekDayName;
    }

    public final String c(){
        return this.b()+"  "+this.c_3+"  "+this.a()+"  "+this.a;
    }

    @Override
    public final boolean equals(Object thatObject) {
        return super.equals(thatObject);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final void set(int field, int value) {
        // getTimeInMillis inside d() recomputes the time from the changed field before the Persian
        // fields are derived.
        super.set(field,value);
        this.d();
    }

    @Override
    public final void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        this.d();
    }

    @Override
    public final void setTimeZone(TimeZone timeZone) {
        super.setTimeZone(timeZone);
        this.d();
    }

    @Override
    public final String toString(){
        String dateString=super.toString();
        // Drops the closing bracket so the Persian date goes inside it, with the month shown
        // 1-based, for example PersianDate=1400/01/05].
        String newString = dateString.substring(0, dateString.length() - 1);
        newString += ",PersianDate="+a(this.a)+this.d_3+
                a((this.b+1))+this.d_3+a(this.c_3)+"]";
        return newString;

    }
}
