/*
 * Lets callers limit the dialog's selectable date range: both setters pass their millisecond
 * values straight to the dialog's own DatePicker, so the shown picker enforces the bounds.
 */
package com.torlavan.budo;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * DatePickerDialog whose picker can be bounded with setMaxDate / setMinDate.
 */
public class CustomDatePicker extends DatePickerDialog {

	public CustomDatePicker(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	public void setMaxDate(long maxDate) {
		getDatePicker().setMaxDate(maxDate);
	}

	public void setMinDate(long minDate) {
		getDatePicker().setMinDate(minDate);
	}
}
