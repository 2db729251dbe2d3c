/*
 * Lets the user pick a start and an end time with four number pickers and returns both as text.
 * The constructor reads the given start and end strings into hours and minutes. setupViews, run
 * from onCreate, loads these into pickers limited to 0–23 and 0–59 and colours them with the theme
 * colour. Confirm joins each hour and minute picker's content with a colon and passes start and
 * end to the optional TimeRangeListener before closing.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.util.DateUtils;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.view.NumberPickerView;

public class TimeRangeDialog extends Dialog implements android.view.View.OnClickListener {
	public interface TimeRangeListener {
		public void onSelect(String start, String end);
	}

	private TimeRangeListener listener;

	private NumberPickerView startHourPicker;
	private NumberPickerView startMinutePicker;
	private NumberPickerView endHourPicker;
	private NumberPickerView endMinutePicker;

	private String title;

	/**
	 * Initial values only; after onCreate the pickers hold the live selection.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;

	public TimeRangeDialog(Context context, String title, String startTime, String endTime) {
		super(context, R.style.alert_dialog_style);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.title = title;
		// Both strings are read by DateUtils with the pattern HH:mm.
		this.startHour = DateUtils.getHourFromString(startTime, "HH:mm");
		this.startMinute = DateUtils.getMinuteFromString(startTime, "HH:mm");
		this.endHour = DateUtils.getHourFromString(endTime, "HH:mm");
		this.endMinute = DateUtils.getMinuteFromString(endTime, "HH:mm");
	}

	private void setupViews() {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		startHourPicker = (NumberPickerView) findViewById(R.id.start_hour_picker);
		startMinutePicker = (NumberPickerView) findViewById(R.id.start_minute_picker);
		endHourPicker = (NumberPickerView) findViewById(R.id.end_hour_picker);
		endMinutePicker = (NumberPickerView) findViewById(R.id.end_minute_picker);
		// setData receives the range and the starting value, so each picker opens on the time
		// given to the constructor.
		startHourPicker.setData(0, 23, startHour);
		startMinutePicker.setData(0, 59, startMinute);
		endHourPicker.setData(0, 23, endHour);
		endMinutePicker.setData(0, 59, endMinute);
		
		startHourPicker.setDividerColor(ThemeUtils.getThemColor());
		startMinutePicker.setDividerColor(ThemeUtils.getThemColor());
		endHourPicker.setDividerColor(ThemeUtils.getThemColor());
		endMinutePicker.setDividerColor(ThemeUtils.getThemColor());
		
		startHourPicker.setSelectedTextColor(ThemeUtils.getThemColor());
		startMinutePicker.setSelectedTextColor(ThemeUtils.getThemColor());
		endHourPicker.setSelectedTextColor(ThemeUtils.getThemColor());
		endMinutePicker.setSelectedTextColor(ThemeUtils.getThemColor());

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_confirm:
			// The result is built from each picker's displayed content, so its format follows the
			// picker rather than the HH:mm input; no order between start and end is enforced.
			if (listener != null) {
				listener.onSelect(startHourPicker.getContentByCurrValue() + ":" + startMinutePicker.getContentByCurrValue(), endHourPicker.getContentByCurrValue() + ":" + endMinutePicker.getContentByCurrValue());
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_time_range);
		setupViews();
	}

	/**
	 * Without a listener, confirm still closes the dialog but reports nothing.
	 */
	public void setListener(TimeRangeListener listener) {
		this.listener = listener;
	}

}
