/*
 * Builds a horizontal pair of NumberPickers, hours 0 to 23 and minutes 0 to 59, both starting at
 * the current time. Whenever either wheel changes, the listener, if one is set, receives
 * getDateTime(), so callers get each change without reading the wheels themselves.
 */
package com.teltarix.timepick.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import datetime.DateTime;

import java.util.Calendar;

/**
 * 时间选择：小时、分钟两个滚轮（日期为今天）
 */
public class TimePicker extends LinearLayout {

	public interface TimePickerListener {
		void onPick(DateTime dateTime);
	}

	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private TimePickerListener listener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		Calendar now = Calendar.getInstance();
		hourPicker = new NumberPicker(context);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));
		minutePicker = new NumberPicker(context);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(now.get(Calendar.MINUTE));
		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (listener != null) {
					listener.onPick(getDateTime());
				}
			}
		};
		hourPicker.setOnValueChangedListener(onChange);
		minutePicker.setOnValueChangedListener(onChange);
		addView(hourPicker);
		addView(minutePicker);
	}

	public void setTimePickerListener(TimePickerListener listener) {
		this.listener = listener;
	}

	public DateTime getDateTime() {
		// A fresh Calendar supplies today's date; only hour, minute and second are overwritten, so
		// milliseconds keep their current value. Example: wheels at 9 and 5 give today at
		// 09:05:00.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
		calendar.set(Calendar.MINUTE, minutePicker.getValue());
		calendar.set(Calendar.SECOND, 0);
		return new DateTime(calendar);
	}
}
