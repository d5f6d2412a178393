/*
 * Holds two unrelated helpers: format maps locale digits to ASCII one char at a time, and the rest
 * read and write one private SharedPreferences file named by PREFERENCES. Writes use apply, which
 * updates memory at once and the disk later, so a read right after a put sees the new value. Each
 * key must be read with the getter of the type it was written with, since SharedPreferences throws
 * ClassCastException otherwise.
 */
package com.gallarex.delifood.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Number text the app parses back, and the app's stored settings (one SharedPreferences file).
 */
public final class NumberFormatter {

    private static final String PREFERENCES = "delifood";

    /**
     * Gives the text with plain ASCII digits and '.', whatever digits and decimal separator the
     * device's locale formatted it with (Persian and Arabic-Indic digits, the Arabic decimal
     * separator), so Double.parseDouble reads it back.
     */
    public static String format(String number) {
        // Sized to the input, since every char maps to exactly one output char.
        StringBuilder result = new StringBuilder(number.length());
        for (char ch : number.toCharArray()) {
            if (ch >= '\u06f0' && ch <= '\u06f9')
                ch = (char) ('0' + ch - '\u06f0');
            else if (ch >= '\u0660' && ch <= '\u0669')
                ch = (char) ('0' + ch - '\u0660');
            else if (ch == '\u066b')
                ch = '.';
            result.append(ch);
        }
        return result.toString();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * "" when the key is not stored.
     */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * 0 when the key is not stored.
     */
    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static boolean containsKey(Context context, String key) {
        return preferences(context).contains(key);
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    /**
     * Marks a one-time event, such as a hint shown, as done.
     */
    public static void setFlag(Context context, String key) {
        // hasFlag reads the same key with false as the default, so a key never set counts as not
        // done.
        preferences(context).edit().putBoolean(key, true).apply();
    }

    public static boolean hasFlag(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }
}
