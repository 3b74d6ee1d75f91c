// Stand-in for com.borax12.materialdaterangepicker.time.RadialPickerLayout (MaterialDateRangePicker's
// clock view); here a type only: TimePickerDialog reports times from plain TimePickers.
package com.borax12.materialdaterangepicker.time;

public class RadialPickerLayout {
}
