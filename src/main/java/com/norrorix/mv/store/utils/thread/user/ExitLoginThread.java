/*
 * Logs the current user out locally on a background thread. It deletes the stored user record,
 * resets the saved login id and name, then posts to a Handler so the dialog is closed and the
 * callback fires on the Handler's thread. Construct it on a thread that has a Looper, usually the
 * main thread, then call start().
 */
package com.norrorix.mv.store.utils.thread.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;

public class ExitLoginThread extends Thread{
	private ExitLoginCustomFilter mCustomFilter;
	private UserInfo mUserInfo = null;
	private WaitDialog mWaitDialog = null;
	private Context mContext = null;
	
	// 退出登录完成后的回调
	public interface ExitLoginCustomFilter{
		public void exitLoginSuccess();
	}
	public ExitLoginThread(Context context,ExitLoginCustomFilter customFilter,UserInfo userinfo){
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mUserInfo = userinfo;
		// The dialog is built here, on the constructing thread, because run() executes on the new
		// thread.
		mWaitDialog = new WaitDialog(context);
		mWaitDialog.setMessage(R.string.jm_exit_login_loading_dialog_str);
		mWaitDialog.setCancelable(false);
	}
	
	public void run(){
		// 把该用户的信息删除掉
		UserDao.getInstan(mContext).deleteUserByUserId(mUserInfo.mUserId);
		
		// 把本地的用户登陆id，登陆名称都设置成第一次安装时的样子
		Util.setLoginUserId(mContext, 0);
		Util.setLoginUserName(mContext, "");
		
		// handleMessage never inspects the what value, so any message completes the logout.
		mHandler.sendEmptyMessage(1);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, because field
	 * initializers run during construction.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			Util.closeDialog(mWaitDialog);
			mCustomFilter.exitLoginSuccess();
		}
	};

}
