/*
 * A GregorianCalendar that keeps public Persian year, month and day fields in step with its time.
 * The set, setTimeInMillis and setTimeZone overrides all call calculatePersianDate, which turns
 * the millis into a day number and then into the Persian date with the cycle arithmetic in
 * PersianCalendarUtils. setPersianDate goes the other way, turning a Persian date back into millis
 * while keeping the time of day. The formatting methods read these fields together with the
 * Gregorian weekday.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Persian (Jalali) calendar built on top of {@link GregorianCalendar}.
 */
public final class PersianCalendar extends GregorianCalendar {

    // Persian year
    public int persianYear;
    // Persian month, 0-based
    public int persianMonth;
    // Persian day of month
    public int persianDay;
    /**
     * Read only by toString, between the year, month and day.
     */
    private String delimiter = "/";

    public PersianCalendar() {
        super();
        // With GMT, the weekday read by get() matches the day number that calculatePersianDate()
        // derives from raw UTC millis.
        setTimeZone(TimeZone.getTimeZone("GMT"));
    }


    private static String padToTwoDigits(int num) {
        // 5 gives "05" and 12 gives "12"; any value below 10, negatives included, gets a leading
        // "0".
        return (num>9?"":"0")+num;
    }

    // recomputes the Persian date fields from the current time in millis
    private void calculatePersianDate() {
        // millis since the Julian day epoch, converted to a Julian day number
        long julianDay = (long) Math.floor(this.getTimeInMillis() - -210866803200000L) / 86400000L;

        long ycycle = julianDay - PersianCalendarUtils.toJulianDay(475L, 0, 1);
        long aux1 = PersianCalendarUtils.floorMod(ycycle, 1.029983E06);
        // aux1 is the day's offset inside the cycle; the single offset 1029982 is given yc 2820
        // directly instead of going through the formula.
        long yc = aux1 != 1029982L ? (long) Math.floor((aux1 * 2816.0 + 1.031337E06) / 1.028522E06) : 2820L;
        long year = (long) Math.floor(ycycle / 1.029983E06) * 2820L + 474L + yc;

        // 1-based, so the first day of the Persian year gives 1.
        long doy = 1L + julianDay - PersianCalendarUtils.toJulianDay(year, 0, 1);

        // Days 1 to 186 fall in 31-day months and later days in 30-day months. Day 187 gives
        // ceil(181/30) - 1 = 6, the seventh month counting from 0.
        int month = (int) (doy > 186L ? Math.ceil((doy - 6L) / 30.0) - 1.0 : Math.ceil(doy / 31.0) - 1.0);

        // Packs the year, month and day into one value, which is unpacked below, so the month and
        // day must fit in 8 bits. For example, 1400, 0, 1 packs to 91750401.
        long newDate = year << 16 | month << 8 | (int) (julianDay - (PersianCalendarUtils.toJulianDay(year, month, 1) - 1L));

        // Shifting back by 16 recovers the year; the masks below take bits 8 to 15 for the month
        // and bits 0 to 7 for the day.
        long thisYear = newDate >> 16;
        int thisMonth = (int) (0xff00L & newDate) >> 8;
        int thisDay = (int) (newDate & 0xffL);

        this.persianYear = (int) (thisYear <= 0L ? thisYear - 1L : thisYear);//Because there is no year zero
        this.persianMonth = thisMonth;
        this.persianDay = thisDay;
    }

    public final String getPersianMonthName() {
        // persianMonth is 0-based here, so it must be 0 to 11 to index the names.
        return PersianCalendarConstants.persianMonthNames[persianMonth];
    }

    /**
     * The month is 0-based. persianMonth is set to month+1 here, but setTimeInMillis calls
     * calculatePersianDate(), which recomputes all three fields. Years below 1 are shifted up by one,
     * undoing the no-year-zero mapping there.
     */
    public final void setPersianDate(int year, int month, int day) {
        this.persianYear=year;
        this.persianMonth=month+1;
        this.persianDay=day;

        // keep the time of day, move to the given Persian date
        this.setTimeInMillis(PersianCalendarUtils.toJulianDay(this.persianYear > 0 ? (long) this.persianYear : this.persianYear + 1, this.persianMonth - 1, this.persianDay) * 86400000L + -210866803200000L
                + PersianCalendarUtils.floorMod(this.getTimeInMillis() - -210866803200000L, 8.64E07));
    }

    public final String getPersianWeekDayName() {
        String weekDayName;
        // Saturday maps to index 0 and so on up to Friday, which takes index 6 through default.
        switch (this.get(GregorianCalendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                weekDayName=PersianCalendarConstants.persianWeekDays[0];
                break;
            case Calendar.SUNDAY:
                weekDayName=PersianCalendarConstants.persianWeekDays[1];
                break;
            case Calendar.MONDAY:
                weekDayName=PersianCalendarConstants.persianWeekDays[2];
                break;
            case Calendar.TUESDAY:
                weekDayName=PersianCalendarConstants.persianWeekDays[3];
                break;
            case Calendar.WEDNESDAY:
                weekDayName=PersianCalendarConstants.persianWeekDays[4];
                break;
            case Calendar.THURSDAY:
                weekDayName=PersianCalendarConstants.persianWeekDays[5];
                break;
            default:
                weekDayName=PersianCalendarConstants.persianWeekDays[6];
        }
        return  weekDayName;
    }

    public final String getPersianLongDate(){
        // The parts are joined with two spaces, with the day and year unpadded.
        return this.getPersianWeekDayName()+"  "+this.persianDay+"  "+this.getPersianMonthName()+"  "+this.persianYear;
    }

    @Override
    public final boolean equals(Object thatObject) {
        // Delegates to GregorianCalendar, so the Persian fields and delimiter play no part in
        // equality; they follow from the time anyway.
        return super.equals(thatObject);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final void set(int field, int value) {
        // getTimeInMillis inside calculatePersianDate() recomputes the time from the changed field before the Persian
        // fields are derived.
        super.set(field,value);
        // Every set goes through here, so changing any Gregorian field also updates the Persian
        // fields.
        this.calculatePersianDate();
    }

    @Override
    public final void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        this.calculatePersianDate();
    }

    @Override
    public final void setTimeZone(TimeZone timeZone) {
        super.setTimeZone(timeZone);
        // The constructor's setTimeZone call lands here, which is how the Persian fields are
        // filled when the object is made.
        this.calculatePersianDate();
    }

    @Override
    public final String toString(){
        // The substring below expects the Gregorian text to end with ']'.
        String dateString=super.toString();
        // Drops the closing bracket so the Persian date goes inside it, with the month shown
        // 1-based, for example PersianDate=1400/01/05].
        String newString = dateString.substring(0, dateString.length() - 1);
        // persianMonth is stored 0-based, so 1 is added to show the month as people count it.
        newString += ",PersianDate="+padToTwoDigits(this.persianYear)+this.delimiter+
                padToTwoDigits((this.persianMonth+1))+this.delimiter+padToTwoDigits(this.persianDay)+"]";
        return newString;

    }
}
