/*
 * Shared helper bound to the latest Activity passed to getIntance. It hides that Activity's soft
 * keyboard and turns counts into short 万 or 亿 strings.
 */
package com.norrorix.mv.store.utils.commom;

import android.app.Activity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;

public class CommonHelper {

	private Activity mContext;
	private DecimalFormat df = new DecimalFormat("#.#");
	public static CommonHelper intance;

	public CommonHelper(Activity mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * One instance is shared; each call points it at the Activity passed in, replacing the
	 * previous one.
	 */
	public static CommonHelper getIntance(Activity mContext) {
		if (intance == null) {
			intance = new CommonHelper(mContext);
		}
		intance.mContext = mContext;
		return intance;
	}

	/**
	 * 隐藏输入法键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) mContext
				.getSystemService(Activity.INPUT_METHOD_SERVICE));

		// Nothing is hidden when the window's soft input mode is already the hidden state or when
		// no view has focus.
		if (mContext.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if(mContext.getCurrentFocus()!=null){
				manager.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), 
						   InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 12345 becomes 1.2345, which "#.#" formats to "1.2万", and 3×10^8 gives "3亿"; counts below
	 * 10^4 or between the two ranges fall back to double text, so 9999 becomes "9999.0".
	 */
	public String calculate(double count) {
		if (count >= Math.pow(10, 4)
				&& count < Math.pow(10, 7) - 1) {
			return df.format(count / Math.pow(10, 4)) + "万";
		} else if (count >= Math.pow(10, 8)
				&& count < Math.pow(10, 12) - 1) {
			return df.format(count / Math.pow(10, 8)) + "亿";
		}
		else{
			return String.valueOf(count);
		}
	}

}
