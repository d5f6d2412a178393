package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for the unpublished Persian material time picker: a framework DialogFragment around
 * the platform's 24-hour time picker. Members are the ones the app calls: a(...) creates it,
 * OnTimeSetListener.a is told the time on confirm, a_4 is told of a cancel.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void a(int hourOfDay, int minute);
    }

    /** told when the dialog is cancelled */
    public DialogInterface.OnCancelListener a_4;

    private OnTimeSetListener listener;
    private int hour;
    private int minute;

    public static TimePickerDialog a(OnTimeSetListener listener, int hourOfDay, int minute) {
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
                listener.a(hourOfDay, minute);
            }
        }, hour, minute, true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (a_4 != null)
            a_4.onCancel(dialog);
    }
}
