/*
 * Shows a scrolling wheel of the given strings and, when dismissed, copies the selected string
 * into the caller's TextView. The picker field is assigned in initViews but used in the
 * constructor right after super. The constructor therefore depends on initViews having already run
 * by that point.
 */
package com.norrorix.mv.store.view.popup;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.picker.NumberPickerView;

public class StringListPopupwindow extends BasePopupWindow implements
		NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener, View.OnClickListener {
	private NumberPickerView mNumberPickerView;
	private TextView mSure_Btn;
	private String[] mStringList;

	private TextView mTextView;

	public StringListPopupwindow(Context mContext, String[] mStringList,
			int width, int hight, TextView mTextView) {
		super(LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_string_list, null), width, hight);
		setAnimationStyle(R.style.Popup_Animation_From_Bottom);
		this.mTextView = mTextView;
		this.mStringList = mStringList;
		// Loads the strings into the wheel. mNumberPickerView must already be non-null here, set
		// by initViews.
		mNumberPickerView.refreshByNewDisplayedValues(this.mStringList);
	}

	@Override
	public void initViews() {
		mSure_Btn = (TextView) this.findViewById(R.id.sure_btn);
		mNumberPickerView = (NumberPickerView) this.findViewById(R.id.picker);
		mNumberPickerView.setOnScrollListener(this);
		mNumberPickerView.setOnValueChangedListener(this);
		// With wrapping off, scrolling stops at the first and last strings instead of cycling
		// round.
		mNumberPickerView.setWrapSelectorWheel(false);

	}

	@Override
	public void initEvents() {
		mSure_Btn.setOnClickListener(this);
	}

	@Override
	public void onScrollStateChange(NumberPickerView view, int scrollState) {
		Log.d("55555", "onScrollStateChange : " + scrollState);
	}

	@Override
	public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
		picker.getDisplayedValues();
	}

	private void getCurrentContent() {
		// Reads back the wheel's own array rather than mStringList. If that array is null, the
		// TextView keeps its current text.
		String[] mStringList = mNumberPickerView.getDisplayedValues();
		if (mStringList != null) {
			// getValue is offset by getMinValue: with min 0 and value 2 the third string is
			// chosen, and with min 1 and value 1 the first.
			System.out.println(mStringList[mNumberPickerView.getValue()
					- mNumberPickerView.getMinValue()]);
			mTextView
					.setText(mStringList[mNumberPickerView.getValue()
							- mNumberPickerView.getMinValue()]);
		}
	}

	@Override
	public void onClick(View v) {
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
		// Runs on every dismissal, so closing the popup by any route still writes the current
		// selection.
		getCurrentContent();
		super.dismiss();
	}
}
