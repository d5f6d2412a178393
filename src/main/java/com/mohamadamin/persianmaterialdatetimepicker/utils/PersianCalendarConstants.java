/*
 * Fixed lookup tables that callers index by position: month entries at 0 to 11 and weekday entries
 * at 0 to 6. Nothing here computes; the arrays only hold the names.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

/**
 * Persian month names (from Farvardin) and weekday names (from Saturday).
 */
public final class PersianCalendarConstants {
    public static final String[] persianMonthNames = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public static final String[] persianWeekDays = {"شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه",
            "جمعه"};
}
