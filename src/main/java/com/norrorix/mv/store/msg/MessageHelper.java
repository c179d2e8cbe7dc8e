/*
 * Builds MessageInfo records for private messages (type 4) and saves each one through InfoDao
 * before returning it. Outgoing records take the sender side from the logged-in user's stored
 * profile and start pending. Incoming records store the caller's uid-side arguments in the
 * f-fields and the fuid-side arguments in the plain fields, and are marked delivered and new.
 */
package com.norrorix.mv.store.msg;

import android.content.Context;

import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.InfoDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.fileutil.MD5Util;

public class MessageHelper {
	public static MessageHelper intance;
	/**
	 * Lazily creates a single shared instance on first call.
	 */
	public static MessageHelper getIntance(){
		if(intance == null){
			intance = new MessageHelper();
		}
		return intance;
	}
	
	public MessageInfo getSendMessageInfo(Context mContext,int fuid,String fusername,String favatarimgurl,String sms,int msgtype,int issuccess){
		MessageInfo mMessageInfo = new MessageInfo();
		UserDao mUserDao = UserDao.getInstan(mContext);
		// The logged-in user's stored profile supplies the sender side: id, avatar and display
		// name.
		UserInfo mUserInfo = mUserDao.getUserByUserId(Util.getLoginUserId(mContext));
		mMessageInfo.uid = mUserInfo.mUserId;
		mMessageInfo.fuid = fuid;
		mMessageInfo.avatarimgurl = mUserInfo.mAvatarImage;
		mMessageInfo.fullavatarimgurl = mUserInfo.mAvatarImage;
		// The second argument to bigToName is the fallback name.
		mMessageInfo.username = Util.bigToName(mUserInfo.mName, "用户");
		mMessageInfo.addtime = DateUtil.getNowDate();
		mMessageInfo.favatarimgurl = favatarimgurl;
		mMessageInfo.fullfavatarimgurl = favatarimgurl;
		mMessageInfo.fusername = fusername;
		mMessageInfo.smscontent = sms;
		// Outgoing messages get msgtype 0 and start at issuccess 0, the pending state that a
		// DLThread polls until it becomes 1 or is set to 2.
		mMessageInfo.msgtype = 0;
		mMessageInfo.type = 4;
		mMessageInfo.issuccess = 0;
		mMessageInfo.islastnew = 1;
		mMessageInfo.isnew = 0;
		// The md5 that keys this message in MsgDao and ThreadManager is hashed from a "2-" prefix,
		// the content, the creation time string and a fixed suffix. Two sends of the same text
		// with the same addtime string therefore get the same key.
		mMessageInfo.md5 = MD5Util.encode("2-"+mMessageInfo.smscontent+"-"+mMessageInfo.addtime+"-MD5_SALT_PLACEHOLDER");
		InfoDao mInfoDao = InfoDao.getInstan(mContext);
		mInfoDao.insertInfo(mContext, mMessageInfo);
		return mMessageInfo;
	}
	
	public MessageInfo insertReceivMessageInfo(Context mContext,int uid,String username,int fuid,String fusername,String avatarimgurl,String favatarimgurl,String sms,String md5){
		MessageInfo mMessageInfo = new MessageInfo();
		// The arguments are crossed: the fuid-side values fill uid, username and avatar, and the
		// uid-side values fill the f-prefixed fields.
		mMessageInfo.uid = fuid;
		mMessageInfo.username = fusername;
		mMessageInfo.avatarimgurl = favatarimgurl;
		mMessageInfo.fullavatarimgurl = favatarimgurl;
		mMessageInfo.fuid = uid;
		mMessageInfo.fusername = username;
		mMessageInfo.favatarimgurl = avatarimgurl;
		mMessageInfo.fullfavatarimgurl = avatarimgurl;
		mMessageInfo.smscontent = sms;
		mMessageInfo.addtime = DateUtil.getNowDate();
		// Incoming messages get msgtype 1, are already delivered (issuccess 1) and are flagged
		// new; their md5 comes from the caller and is not computed here.
		mMessageInfo.msgtype = 1;
		mMessageInfo.issuccess = 1;
		mMessageInfo.type = 4;
		mMessageInfo.isnew = 1;
		mMessageInfo.md5 = md5;
		mMessageInfo.islastnew = 1;
		InfoDao mInfoDao = InfoDao.getInstan(mContext);
		mInfoDao.insertInfo(mContext, mMessageInfo);
		return mMessageInfo;
	}
	
}
