// Stand-in for SpinnerDatePicker (com.tsongkha.spinnerdatepicker): shows a platform DatePickerDialog and passes the picked date to the listener.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

public class DatePickerDialog {
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final android.app.DatePickerDialog dialog;

    DatePickerDialog(Context context, OnDateSetListener callback, int year, int month, int day, long maxDate) {
        dialog = new android.app.DatePickerDialog(context, (view, y, m, d) -> {
            if (callback != null) callback.onDateSet(new DatePicker(context), y, m, d);
        }, year, month, day);
        dialog.getDatePicker().setMaxDate(maxDate);
    }

    public void show() { dialog.show(); }
}
