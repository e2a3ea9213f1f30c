/*
 * Builds its whole view in code: a now/later radio pair, the calendar wheel, begin and end 24-hour
 * TimePickers and a confirm button, stacked in a vertical LinearLayout. Choosing "now" hides the
 * date and both clocks. The getters turn the current wheel and picker values into strings, so the
 * listener reads them when confirm is tapped.
 */
package com.zaltatro.fm.djspace.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.zaltatro.fm.R;
import com.zaltatro.fm.djspace.view.numpicker.GregorianLunarCalendarView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks when a live show starts: now (start type 0) or at a date on the calendar wheels between a
 * begin and an end clock (start type 1). Dates read "yyyy-MM-dd", clocks "HH:mm". The confirm
 * button runs the listener that the screen sets; the screen closes the dialog.
 */
public class DateTimePicker extends Dialog {
	private final RadioButton nowButton;
	private final GregorianLunarCalendarView datePicker;
	private final TimePicker beginPicker;
	private final TimePicker endPicker;
	private final Button confirmButton;

	public DateTimePicker(Context context) {
		super(context, R.style.mydialog);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Opaque white, given as ARGB.
		root.setBackgroundColor(0xffffffff);

		RadioGroup startType = new RadioGroup(context);
		startType.setOrientation(RadioGroup.HORIZONTAL);
		nowButton = new RadioButton(context);
		nowButton.setText("马上直播");
		RadioButton laterButton = new RadioButton(context);
		laterButton.setText("预约直播");
		startType.addView(nowButton);
		startType.addView(laterButton);
		root.addView(startType);

		datePicker = new GregorianLunarCalendarView(context);
		datePicker.refresh();
		beginPicker = new TimePicker(context);
		endPicker = new TimePicker(context);
		beginPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		// The end clock's hour starts one hour ahead; at 23:30 it wraps to 0. Its minute is left
		// at the picker's default.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.HOUR_OF_DAY, 1);
		endPicker.setHour(end.get(Calendar.HOUR_OF_DAY));
		root.addView(datePicker);
		root.addView(beginPicker);
		root.addView(endPicker);

		confirmButton = new Button(context);
		confirmButton.setText(android.R.string.ok);
		root.addView(confirmButton);

		// The listener must be set before nowButton is checked below, so that the first check
		// already hides the date and clocks.
		startType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads nowButton itself rather than checkedId, because the buttons get no
				// explicit ids.
				int visibility = nowButton.isChecked() ? View.GONE : View.VISIBLE;
				datePicker.setVisibility(visibility);
				beginPicker.setVisibility(visibility);
				endPicker.setVisibility(visibility);
			}
		});
		nowButton.setChecked(true);
		setContentView(root);
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
	}

	/** 0: start now; 1: at the picked date and clocks. */
	public int getStartType() {
		return nowButton.isChecked() ? 0 : 1;
	}

	public String getDate() {
		Calendar date = datePicker.getSelectedDate().toCalendar();
		// Calendar.MONTH counts from 0, so month 2 prints as "03". Locale.US keeps the digits
		// ASCII.
		return String.format(Locale.US, "%04d-%02d-%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH));
	}

	public String getBeginClock() {
		// For example, 9 and 5 give "09:05".
		return String.format(Locale.US, "%02d:%02d", beginPicker.getHour(), beginPicker.getMinute());
	}

	public String getEndClock() {
		return String.format(Locale.US, "%02d:%02d", endPicker.getHour(), endPicker.getMinute());
	}
}
