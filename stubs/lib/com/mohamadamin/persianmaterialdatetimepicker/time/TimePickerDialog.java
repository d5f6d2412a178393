/*
 * newInstance only stores the listener and the time. onCreateDialog wraps them in the platform's
 * time dialog, always in 24-hour mode, and forwards its result. onCancel passes a cancel on to the
 * listener set by setOnCancelListener, if there is one.
 */
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for the unpublished Persian material time picker: a framework DialogFragment around
 * the platform's 24-hour time picker. Members are the ones the app calls: newInstance(...) creates
 * it, OnTimeSetListener.onTimeSet is told the time on confirm, the cancel listener of a cancel.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    private DialogInterface.OnCancelListener onCancelListener;

    private OnTimeSetListener listener;
    private int hour;
    private int minute;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(), new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                listener.onTimeSet(hourOfDay, minute);
            }
        }, hour, minute, true);
    }

    /** told when the dialog is cancelled */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null)
            onCancelListener.onCancel(dialog);
    }
}
