/*
 * Passes its arguments unchanged to TimePickerDialog and adds no behaviour of its own.
 */
package net.drarimex.nationalgrid.ui.customviews;

import android.app.TimePickerDialog;
import android.content.Context;

public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
