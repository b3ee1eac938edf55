/*
 * Date/time item that keeps its choice in one Calendar. The pickers open on the Calendar's current
 * fields and write the chosen ones back. setSelected formats the Calendar into rawValue according
 * to the mode and redraws, and the getters read day, month and year from the same Calendar.
 */
package com.quaberix.flexcoder2.items;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Node;

/**
 * DATETIME: a field showing a date ("dd.MM.yyyy"), or a time ("HH:mm") with Mode "Time". A tap
 * opens the matching picker; a choice becomes the value and fires On Change.
 */
public final class DateTimeItem extends TextItem {

	public static String TIME_MODE = "Time";
	public String mode = "";
	/**
	 * Starts at the current date and time, which the first picker shows.
	 */
	public Calendar date = Calendar.getInstance();

	public DateTimeItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		typeName = dateTimeType;
	}

	@Override
	void onEditTextCreated() {
		super.onEditTextCreated();
		openOnTap(this::showPicker);
	}

	public final void showPicker() {
		// Any mode other than "Time", including the empty default, opens the date picker.
		if (mode.compareTo(TIME_MODE) == 0) {
			// The final true argument asks for a 24-hour picker, matching the HH:mm format.
			new TimePickerDialog(DynamicActivity.instance, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					date.set(Calendar.HOUR_OF_DAY, hourOfDay);
					date.set(Calendar.MINUTE, minute);
					setSelected();
				}
			}, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true).show();
		} else {
			new DatePickerDialog(DynamicActivity.instance, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					// The month here is zero-based as in Calendar, so March arrives as 2; the time
					// fields stay as they were.
					date.set(year, month, dayOfMonth);
					setSelected();
				}
			}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	private void setSelected() {
		// In Time mode, hour 9 and minute 5 give "09:05".
		rawValue = new SimpleDateFormat(mode.compareTo(TIME_MODE) == 0 ? "HH:mm" : "dd.MM.yyyy").format(date.getTime());
		showText();
		fireEvent(EventBinding.onChangeEvent);
	}

	@Override
	void readProperty(String name, String value, Node propertyNode) {
		if (name.compareTo(modeKey) == 0) {
			mode = value;
		} else {
			super.readProperty(name, value, propertyNode);
		}
	}

	@Override
	public String getPropertyValue(String key) {
		String result = super.getPropertyValue(key);

		if (result == null) {
			if (key.compareTo(selectedDateKey) == 0) {
				result = value;
			} else if (key.compareTo(selectedDayKey) == 0) {
				result = "" + date.get(Calendar.DAY_OF_MONTH);
			} else if (key.compareTo(selectedMonthKey) == 0) {
				// Calendar months are zero-based, so the +1 gives 1 to 12.
				result = "" + (date.get(Calendar.MONTH) + 1);
			} else if (key.compareTo(selectedYearKey) == 0) {
				result = "" + date.get(Calendar.YEAR);
			}
		}

		return result;
	}
}
