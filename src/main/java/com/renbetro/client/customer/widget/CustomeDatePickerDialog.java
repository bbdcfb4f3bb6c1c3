/*
 * Shows one DatePicker in an AlertDialog, preset from a yyyy-MM-dd string, and on OK reports the
 * year, 1-based month and day to a callback. The constructor parses the string strictly and falls
 * back to today. onClick is registered for both buttons but acts only on the positive one, so
 * Cancel just closes the dialog.
 */
package com.renbetro.client.customer.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.renbetro.client.customer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期的对话框：打开时显示传入的日期（yyyy-MM-dd），无法解析时显示今天；点确定时回调所选日期
 */
public class CustomeDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private DatePicker mDatePicker;
	private DateSetCallback mCallback;

	public CustomeDatePickerDialog(String initialDate, Context context, DateSetCallback callback) {
		super(context);
		this.mCallback = callback;
		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(initialDate)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// Strict parsing turns an impossible day such as February 30 into a ParseException, so
			// the picker keeps today instead of rolling the date into March.
			sdf.setLenient(false);
			try {
				calendar.setTime(sdf.parse(initialDate.trim()));
			} catch (ParseException e) {
				// not a date: keep today
			}
		}
		mDatePicker = new DatePicker(context);
		mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		setView(mDatePicker);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallback != null) {
			// Commits a value still being typed into the picker.
			mDatePicker.clearFocus();
			// DatePicker months are 0-based, so January arrives as 0 and is reported as 1.
			mCallback.onDateSet(mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
		}
	}

	/**
	 * month is 1-based (1 = January).
	 */
	public interface DateSetCallback {
		void onDateSet(int year, int month, int day);
	}
}
