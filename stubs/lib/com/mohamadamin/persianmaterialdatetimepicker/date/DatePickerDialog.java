/*
 * newInstance only stores the listener and the date. onCreateDialog builds three NumberPickers,
 * shown day, month, year. Every change of year or month resets the day maximum to that month's
 * length, found as the day before the next month's first day.
 */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendarConstants;

/**
 * Stand-in for the unpublished Persian material date picker: a framework DialogFragment with
 * year, month and day pickers on the Persian calendar (the project's copy in utils/). Members are the
 * ones the app calls: newInstance(...) creates it with a Persian year, zero-based month and day, and
 * OnDateSetListener.onDateSet is told the picked date, month zero-based, on confirm.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;

    /** the year, month and day pickers, in that order, once the dialog is created */
    public NumberPicker[] pickers;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker yearPicker = picker(year - 1, year + 1, year);
        final NumberPicker monthPicker = picker(0, 11, month);
        monthPicker.setDisplayedValues(PersianCalendarConstants.persianMonthNames);
        final NumberPicker dayPicker = picker(1, 31, day);
        NumberPicker.OnValueChangeListener limitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                dayPicker.setMaxValue(daysIn(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(limitDays);
        monthPicker.setOnValueChangedListener(limitDays);
        limitDays.onValueChange(null, 0, 0);
        pickers = new NumberPicker[]{yearPicker, monthPicker, dayPicker};

        LinearLayout layout = new LinearLayout(getActivity());
        layout.addView(dayPicker);
        layout.addView(monthPicker);
        layout.addView(yearPicker);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateSet(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    /** The length of a Persian month: the day before the next month's first day. */
    private static int daysIn(int year, int month) {
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(month == 11 ? year + 1 : year, (month + 1) % 12, 1);
        calendar.setTimeInMillis(calendar.getTimeInMillis() - 86400000L);
        return calendar.persianDay;
    }
}
