/*
 * Checks whether the logged-in user's stored profile is complete, and builds a confirm dialog that
 * opens the profile editor. getIntance creates one shared instance on its first call. checkInfo
 * reads the uid saved under loginUid and that user's row from UserDao. takeToUpdateInfo needs a
 * Context that is an Activity.
 */
package com.norrorix.mv.store.myui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserInfoDetailActivity;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.DiyData;

public class UpdateUserInfoDialog {
     public static UpdateUserInfoDialog intance;
	
	public static UpdateUserInfoDialog getIntance(){
		if(intance==null){
			intance = new UpdateUserInfoDialog();
		}
		return intance;
	}
	
	/**
	 * 检查个人信息是否完善
	 */
	public boolean checkInfo(Context mContext){
		// The saved login uid defaults to 0 when none was stored.
		int uid = DiyData.getIntance().getIntegerData(mContext, "loginUid", 0);
		UserInfo user = UserDao.getInstan(mContext).getUserByUserId(uid);
		String username = user.mName;
		String avatarimgurl = user.mAvatarImage;
		String socialid = user.mAccount;
		// The profile counts as incomplete when the name or account is empty, or when the avatar
		// value is empty or ends in a slash, so that no file name follows the last slash.
		if(username.length()==0||socialid.length()==0||avatarimgurl.endsWith("/")||avatarimgurl.length()==0){
			return false;
		}
		return true;
	}
	
	/**
	 * 去完善信息
	 */
	public void takeToUpdateInfo(final Context mContext){
		// The caller's Context must be an Activity, because it is cast here and cast again for the
		// transition animation.
		final NormalDialog mNormalDialog =  new NormalDialog((Activity)mContext);
		mNormalDialog.setTitle(R.string.jm_prompt_tips_str);
		mNormalDialog.setMessage("您的资料还未完善,是否立即去完善?");
		mNormalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNormalDialog.dismiss();
				Intent mIntent = new Intent(mContext,UserInfoDetailActivity.class);
				// The detail screen is launched with the extra type set to 2.
				mIntent.putExtra("type", 2);
				mContext.startActivity(mIntent);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		mNormalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNormalDialog.dismiss();
			}
		});
	}
}
