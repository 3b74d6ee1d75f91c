// Stand-in for com.borax12.materialdaterangepicker.time.TimePickerDialog (MaterialDateRangePicker).
// A dialog with two TimePickers, "From" then "To", both starting at the newInstance time (setStartTime
// moves the From one). OK (the positive button) reports both pickers' times (the view argument is null).
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener listener;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.startHour = dialog.endHour = hourOfDay;
        dialog.startMinute = dialog.endMinute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setStartTime(int hourOfDay, int minute) {
        startHour = hourOfDay;
        startMinute = minute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final TimePicker from = picker(context, startHour, startMinute);
        final TimePicker to = picker(context, endHour, endMinute);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(label(context, "From"));
        column.addView(from);
        column.addView(label(context, "To"));
        column.addView(to);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        // Cancel only dismisses this dialog, so no cancel callback runs; the library's Cancel
        // button cancels the dialog.
        return new AlertDialog.Builder(context)
                .setView(scroll)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The library passes its clock view here, not null.
                        listener.onTimeSet(null, from.getHour(), from.getMinute(), to.getHour(), to.getMinute());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    private TimePicker picker(Context context, int hour, int minute) {
        TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(is24HourMode);
        picker.setHour(hour);
        picker.setMinute(minute);
        return picker;
    }

    private static TextView label(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setPadding(32, 16, 32, 0);
        return label;
    }
}
