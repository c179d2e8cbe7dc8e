package com.norrorix.mv.store.utils.community;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norrorix.mv.store.a.MainActivity;
import com.norrorix.mv.store.a.OtherUserChapterIdActivity;
import com.norrorix.mv.store.utils.DiyData;

public class CommunityHelper {

	private Context context;
	public static CommunityHelper intance;

	public CommunityHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * One instance is shared; each call points it at the Context passed in, replacing the
	 * previous one.
	 */
	public static CommunityHelper getIntance(Context context) {
		if (intance == null) {
			intance = new CommunityHelper(context);
		}
		intance.context = context;
		return intance;
	}

	/**
	 * 隐藏输入法键盘
	 */
	public void hideSoftInputView(View view) {
		InputMethodManager manager = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
	 */
	public void showSoftInputView(View view) {
		((InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(view,
				InputMethodManager.SHOW_FORCED);
	}

	public void intentToUserActivity(int clickuid) {
		Intent intent = new Intent();
		// "loginUid" defaults to 0, so with no stored login a clickuid of 0 also counts as the
		// current user.
		if (clickuid == DiyData.getIntance().getIntegerData(context, "loginUid", 0)) {
			DiyData.getIntance().insertBooleanData(context,"ismyself", true);
			intent = new Intent(context, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and finishes the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.putExtra("otheruserid", clickuid);// 传递点击的人的用户ID
			intent.setClass(context, OtherUserChapterIdActivity.class);
		}
		context.startActivity(intent);
	}
}
