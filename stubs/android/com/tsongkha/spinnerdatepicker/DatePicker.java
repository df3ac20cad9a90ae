// Stand-in for SpinnerDatePicker (com.tsongkha.spinnerdatepicker): the picker view handed to the listener.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {
    DatePicker(Context context) { super(context); }
}
