/*
 * Shows a dialog that cannot be cancelled and counts down one second at a time, then dismisses it
 * and tells the caller through countDownOver. The constructor shows the dialog and then calls
 * initUI, which fills the window and posts the first tick to the handler. Each tick lowers the
 * count and posts another until the count reaches zero.
 */
package com.norrorix.mv.store.dialog.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.mv.store.R;

/**
 * 倒计时对话框
 */
public class CountDownDialog {

	private TextView mCountDown_Text;

	private Context mContext;

	private CountDownCustomFilter mCustomFilter;

	private AlertDialog mAlertDialog;

	/**
	 * Starting value: with 3 the text reads 3, 2, 1, and the dialog closes about three seconds
	 * after it opens.
	 */
	private int mNormalCount = 3;

	private final int mHANDLER_COUNT_STOP = 1;


	public CountDownDialog(Context context, CountDownCustomFilter customFilter) {
		mContext = context;
		mCustomFilter = customFilter;
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		// The dialog cannot be cancelled, so only the countdown closes it.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		initUI();
	}

	private void initUI(){
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_countdown);
		mCountDown_Text = (TextView) window.findViewById(R.id.countdown_text);
		mCountDown_Text.setText(String.valueOf(mNormalCount));
		mHandler.sendEmptyMessageDelayed(mHANDLER_COUNT_STOP, 1000);
	}

	/**
	 * Field initializers run before the constructor body, so the handler already exists when
	 * initUI posts to it. It binds to the looper of the thread that creates this object.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case mHANDLER_COUNT_STOP:

					mNormalCount -= 1;
					if (mNormalCount ==0){
						removeMessages(mHANDLER_COUNT_STOP);
						if (mAlertDialog != null && mAlertDialog.isShowing()){
							mAlertDialog.dismiss();
							mAlertDialog = null;
						}
						//倒计时结束回调
						mCustomFilter.countDownOver();
					}else {
						mCountDown_Text.setText(String.valueOf(mNormalCount));
						sendEmptyMessageDelayed(mHANDLER_COUNT_STOP, 1000);
					}
					break;
			}
		}
	};

	/**
	 * 倒计时结束回调
	 */
	public interface CountDownCustomFilter{
		void countDownOver();
	}
}
