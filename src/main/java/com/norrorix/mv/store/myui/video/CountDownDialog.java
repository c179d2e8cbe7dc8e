/*
 * Shows a non-cancelable 3-2-1 countdown dialog as soon as it is constructed, and notifies a
 * listener when the count reaches zero. A Handler bound to the constructing thread's looper ticks
 * once per second. Each tick decrements mNormalCount and updates the text, and one tick before the
 * end it also resumes the Cocos2d-x scene. setOnCountDownListener has to be called before the
 * final tick, because that tick invokes the listener directly.
 */
package com.norrorix.mv.store.myui.video;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.mv.store.R;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CountDownDialog {
	private CountDownCustomFilter mCustomFilter;
	private final int mHANDLER_COUNT_STOP = 1; // 倒计时

	private int mNormalCount = 3; // 计数

	private TextView mCountDown_Text; // 倒计时

	private Handler mHandler;
	
	private AlertDialog mAlertDialog;
	
	public CountDownDialog(Context mContext){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case mHANDLER_COUNT_STOP:
					// Tracing from 3: the first tick shows 2. The second shows 1 and resumes the
					// scene. The third reaches 0, closes the dialog and calls countDownEnd, about
					// three seconds after construction.
					mNormalCount--;
					if (mNormalCount == 0) {
						removeMessages(mHANDLER_COUNT_STOP);
						if(mAlertDialog!=null&&mAlertDialog.isShowing()){
							mAlertDialog.dismiss();
							mAlertDialog=null;
						}
						mCustomFilter.countDownEnd();
					} else {
						if (mNormalCount == 1) {
							// 重新开启surface
							new Thread() {
								@Override
								public void run() {
									Cocos2dxHelper.resumeScene();
								}
                            }.start();
						}
						mCountDown_Text.setText(mNormalCount + "");
						sendEmptyMessageDelayed(mHANDLER_COUNT_STOP, 1000);
					}
					break;
				}
			}
		};
		
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.activity_countdown_dialog);
		mCountDown_Text = (TextView) window.findViewById(R.id.countdown_text);
		mCountDown_Text.setText(mNormalCount + "");
		mHandler.sendEmptyMessageDelayed(mHANDLER_COUNT_STOP, 1000);
	}
	
	public void setOnCountDownListener(CountDownCustomFilter mCustomFilter){
		this.mCustomFilter = mCustomFilter;
	}
	
	public interface CountDownCustomFilter{
		void countDownEnd();
	}
}
