/*
 * Shows a date picker that opens on today's date and keeps the chosen year, month and day in
 * fields as the user scrolls. When the popup is dismissed, it passes the caller's type code and a
 * "year-month-day" string to the filter. initViews fills the fields and initEvents reads them to
 * seed the picker, so initViews must run first or the picker starts at zeros.
 */
package com.norrorix.mv.store.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;

import java.util.Calendar;

public class SchoolDatePopupwindow extends BasePopupWindow implements
		View.OnClickListener {
	private DatePicker mDate_Picker;
	private TextView mSure_Btn;
	private int mYear;
	/**
	 * Zero-based, as DatePicker and Calendar give it; dismiss adds one when it builds the string.
	 */
	private int mMonth;
	private int mDay;
	/**
	 * Passed back unchanged as the int argument of the filter callback, so the caller can tell
	 * which date field this popup was opened for.
	 */
	private int mType;
	private Calendar mCalendar;
	
	private OneIntOneStringFilter mFilter;

	public SchoolDatePopupwindow(Context mContext,
			OneIntOneStringFilter mFilter, int width, int hight, int type) {
		super(LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_school_date, null), width, hight);
		setAnimationStyle(R.style.Popup_Animation_From_Bottom);
		this.mFilter = mFilter;
		this.mType = type;
	}

	@Override
	public void initViews() {
		mDate_Picker = (DatePicker) this.findViewById(R.id.date_picker);
		mSure_Btn = (TextView) this.findViewById(R.id.sure_btn);
		
		mCalendar = Calendar.getInstance();
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void initEvents() {
		mSure_Btn.setOnClickListener(this);
		mDate_Picker.init(mYear, mMonth, mDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Util rejects taps it judges to be a fast double click, so a quick double tap reports the
		// date once.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.sure_btn:
				dismiss();
				break;

			default:
				break;
			}
		}

	}
	
	@Override
	public void dismiss() {
		// Every dismissal reports, not only the confirm button. With mMonth 2 and mDay 5 the
		// string ends "-3-5", with no zero padding.
		mFilter.oneIntOneString(mType, mYear + "-" + (mMonth + 1) +"-"  + mDay);
		super.dismiss();
	}

}
