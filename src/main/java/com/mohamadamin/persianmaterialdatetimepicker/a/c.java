package com.mohamadamin.persianmaterialdatetimepicker.a;

/**
 * Persian month names (a, from Farvardin) and weekday names (b, from Saturday).
 */
public final class c {
    public static final String[] a = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public static final String[] b = {"شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه",
            "جمعه"};
}
