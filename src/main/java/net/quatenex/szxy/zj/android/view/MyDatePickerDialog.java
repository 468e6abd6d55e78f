/*
 * DatePickerDialog that only adds a fixed title. monthOfYear is passed through unchanged, so it
 * follows the platform's zero-based months.
 */
package net.quatenex.szxy.zj.android.view;

import android.app.DatePickerDialog;
import android.content.Context;

import net.quatenex.szxy.zj.android.R;

/**
 * 选择日期的对话框
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle(R.string.qing_xuan_zrq);
	}

}
