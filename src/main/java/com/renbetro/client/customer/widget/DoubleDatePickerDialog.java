package com.renbetro.client.customer.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import com.renbetro.client.customer.R;

/**
 * Picks a date range: two DatePickers, start and end, both set to the date given. OK hands both
 * dates to the listener; months are 0-based, as in DatePicker.
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final DatePicker mDatePicker_start;
	private final DatePicker mDatePicker_end;
	private final OnDateSetListener mCallBack;

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
				DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
	}

	/**
	 * @param theme        dialog theme, 0 for the default one
	 * @param monthOfYear  0-based
	 * @param isDayVisible false hides the day column of both pickers
	 */
	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;

		setTitle(R.string.date_start_end);
		setButton(BUTTON_POSITIVE, context.getText(R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (DialogInterface.OnClickListener) null);

		View view = View.inflate(context, R.layout.dialog_double_date_picker, null);
		setView(view);
		mDatePicker_start = (DatePicker) view.findViewById(R.id.dp_start);
		mDatePicker_end = (DatePicker) view.findViewById(R.id.dp_end);
		mDatePicker_start.init(year, monthOfYear, dayOfMonth, null);
		mDatePicker_end.init(year, monthOfYear, dayOfMonth, null);

		if (!isDayVisible) {
			hideDay(mDatePicker_start);
			hideDay(mDatePicker_end);
		}
	}

	/** The day column of the spinner-mode picker is the platform view "day". */
	private void hideDay(DatePicker picker) {
		View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			// Commits a value still being typed into a spinner.
			mDatePicker_start.clearFocus();
			mDatePicker_end.clearFocus();
			mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(), mDatePicker_start.getMonth(),
					mDatePicker_start.getDayOfMonth(), mDatePicker_end, mDatePicker_end.getYear(),
					mDatePicker_end.getMonth(), mDatePicker_end.getDayOfMonth());
		}
	}
}
