// Stand-in for SpinnerDatePicker (com.tsongkha.spinnerdatepicker): builds the date dialog; the look settings are ignored.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

import java.util.Calendar;

public class SpinnerDatePickerDialogBuilder {
    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private final Calendar defaultDate = Calendar.getInstance();
    private final Calendar maxDate = Calendar.getInstance();

    public SpinnerDatePickerDialogBuilder context(Context context) { this.context = context; return this; }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) { this.callback = callback; return this; }

    public SpinnerDatePickerDialogBuilder spinnerTheme(int spinnerTheme) { return this; }

    public SpinnerDatePickerDialogBuilder showTitle(boolean showTitle) { return this; }

    /**
     * Ignored here, so the day can still be picked, while the library's showDaySpinner(false)
     * hides the day column.
     */
    public SpinnerDatePickerDialogBuilder showDaySpinner(boolean showDaySpinner) { return this; }

    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthIndexedFromZero, int day) {
        defaultDate.set(year, monthIndexedFromZero, day);
        return this;
    }

    public SpinnerDatePickerDialogBuilder maxDate(int year, int monthIndexedFromZero, int day) {
        maxDate.set(year, monthIndexedFromZero, day);
        return this;
    }

    public DatePickerDialog build() {
        return new DatePickerDialog(context, callback, defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                defaultDate.get(Calendar.DAY_OF_MONTH), maxDate.getTimeInMillis());
    }
}
