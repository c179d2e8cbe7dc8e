/*
 * Handles messages pushed by the server: single chat messages and batches of mixed notices. Each
 * handler first acknowledges the payload by starting a SendDataThread with a BackInfo keyed by
 * msgmd5. It then parses the JSON and stores records through MessageHelper, InfoDao or
 * NotificationDao. Finally it uses the top activity's name to decide between updating an open
 * screen directly and raising a notification on a NotificationImageThread. Chat messages all pass
 * through smsIntent.
 */
package com.norrorix.mv.store.msg;

import android.content.Context;

import com.norrorix.mv.store.a.user.MainMessageActivity;
import com.norrorix.mv.store.a.user.MsgActivity;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.bean.msg.BackInfo;
import com.norrorix.mv.store.db.InfoDao;
import com.norrorix.mv.store.db.MsgDao;
import com.norrorix.mv.store.db.NotificationDao;
import com.norrorix.mv.store.msg.thread.NotificationImageThread;
import com.norrorix.mv.store.msg.thread.SendDataThread;
import com.norrorix.mv.store.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSuccessHelper {
	public static SendSuccessHelper intance;
	public static SendSuccessHelper getIntance(){
		if(intance == null){
			intance = new SendSuccessHelper();
		}
		return intance;
	}
	
	/**
	 * Routes a stored chat message to the screen. If MsgActivity is on top and shows the same
	 * fuid, the message is marked read in MsgDao and appended to the visible list; otherwise a
	 * notification thread starts.
	 */
	public void smsIntent(Context mContext,MessageInfo mMessageInfo){
		String top = TopAcatvityHepler.getIntance().getTopActivity(mContext);
		// Both a live instance and a top activity name containing "MsgActivity" are required.
		if(MsgActivity.getIntance() != null && top.contains("MsgActivity")){
			if(MsgActivity.getIntance().mFuid == mMessageInfo.fuid){
				MsgDao.getInstan(mContext).updateMsgNew(mMessageInfo.md5, 0);
				MsgActivity.getIntance().mMessageList.add(mMessageInfo);
				MsgActivity.getIntance().mAdapter.notifyDataSetChanged();
			}else{
				new NotificationImageThread(mContext,mMessageInfo).start();
			}
		}else{
			new NotificationImageThread(mContext,mMessageInfo).start();
		}
		// Separately from the branch above, a MainMessageActivity on top also refreshes its list
		// and the badges.
		if(MainMessageActivity.getIntance() != null && top.contains("MainMessageActivity")){
			MainMessageActivity.getIntance().notifyData();
			ShowTipHelper.getIntance().showTip(mContext);
		}
	}
	
	/**
	 * Handles one pushed chat message. The acknowledgement goes out before the rest is parsed, so
	 * a malformed body is still acknowledged.
	 */
	public void shoMessageJSON(Context mContext,JSONObject mJsonObject,String msgmd5){
		try {
			// The acknowledgement carries backcode 2 and the id, which stays 0 when "id" is
			// missing.
			int backcode = 2;
			int nid = 0;
			try{
				nid = mJsonObject.getInt("id");
			}catch (Exception e) {
			
			}
			new SendDataThread(mContext, 3,null,new BackInfo(msgmd5, nid, backcode,0)).start();
			// A missing key from here on throws JSONException, which is only logged, so nothing is
			// stored or shown for that message.
			int uid = mJsonObject.getInt("uid");
			int fuid = mJsonObject.getInt("fuid");
			String sms = mJsonObject.getString("sms");
			String img = mJsonObject.getString("img");
			String fimg = mJsonObject.getString("fimg");
			String na = Util.bigToName(mJsonObject.getString("na"), "用户");
			String fna = Util.bigToName(mJsonObject.getString("fna"), "用户");
			// The JSON's uid, na and img are passed as the uid-side arguments, and
			// insertReceivMessageInfo crosses them when filling the record.
			MessageInfo mMessageInfo = MessageHelper.getIntance().insertReceivMessageInfo(mContext, uid, na, fuid, fna, img, fimg, sms, msgmd5);
			smsIntent(mContext, mMessageInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles a batch response. Code 0 means nothing is done and no acknowledgement is sent.
	 */
	public void resJSON(Context mContext,JSONObject mJsonObject,String msgmd5){
		try{
			int code = mJsonObject.getInt("code");
			if(code != 0){
				int lasttime = mJsonObject.getInt("lasttime");
				int stype = mJsonObject.getInt("type");
				String userimgpath = mJsonObject.getString("userimgpath");
				// The acknowledgement echoes the response type and lasttime with id 0, and is sent
				// before the batch is parsed.
				new SendDataThread(mContext, 3,null,new BackInfo(msgmd5, 0, stype,lasttime)).start();
				JSONArray JSONArray = mJsonObject.getJSONArray("datas");
					// A missing required key in any item throws out to the outer catch, so later
					// items are skipped while earlier ones stay stored.
					for (int i = 0; i < JSONArray.length(); i++) {
						JSONObject object = JSONArray.getJSONObject(i);
						MessageInfo mMessageInfo = new MessageInfo();
						try {
							mMessageInfo.id = object.getInt("id");
						} catch (Exception e) {
							mMessageInfo.id = 0;
						}
						mMessageInfo.action = object.getInt("action");
						mMessageInfo.addtime = object.getString("addtime");
						mMessageInfo.uid = object.getInt("touid");
						mMessageInfo.fuid = object.getInt("uid");
						// uid comes from touid and fuid from uid. Full avatar URLs are userimgpath
						// + id + "/" + file name; for example "base/" with 5 and "a.png" gives
						// "base/5/a.png".
						mMessageInfo.avatarimgurl = object.getString("toavatarimgurl");
						mMessageInfo.fullavatarimgurl = userimgpath+mMessageInfo.uid+"/"+mMessageInfo.avatarimgurl;
						mMessageInfo.favatarimgurl = object.getString("avatarimgurl");
						mMessageInfo.fullfavatarimgurl = userimgpath+mMessageInfo.fuid+"/"+mMessageInfo.favatarimgurl;
						
						mMessageInfo.type = object.getInt("type");
						
						mMessageInfo.smscontent = object.getString("content");
						mMessageInfo.cpid = object.getInt("cpid");
						mMessageInfo.status = 0;
						mMessageInfo.cptitle = object.getString("cptitle");
						mMessageInfo.groupid = object.getInt("groupid");
						
						mMessageInfo.username = Util.bigToName(object.getString("tousername"), "用户");
						mMessageInfo.isnew = 1;
						mMessageInfo.fusername = Util.bigToName(object.getString("username"), "用户");
						
						if(mMessageInfo.type == 1){
							// Type 1 items get a fixed sender label instead of the username.
							mMessageInfo.fusername = "系统通知";
						}
						mMessageInfo.url = object.getString("url");
						try {
							mMessageInfo.groupname = object.getString("groupname");
						} catch (Exception e) {
							mMessageInfo.groupname = "";
						}
						// Types 1, 2, 3 and 7 share one path; case 1 is listed last but falls in
						// with the others. Items of any type other than 1, 2, 3, 4 and 7 are
						// parsed and then dropped.
						switch (mMessageInfo.type) {
							case 2:
							case 3:
							case 7:
								 case 1:
									// The top activity is read once per item, for the
									// screen-or-notification choice below.
									String top = TopAcatvityHepler.getIntance().getTopActivity(mContext);
										switch (mMessageInfo.type)
										{
											case 2:
											case 3:
												// NotificationDao is called per type before
												// insertion: with cpid and cptitle for types 2 and
												// 3, with the action for type 7, and with content
												// and url for type 1.
												NotificationDao.getInstan(mContext).ExistByTypeCommentAndPra(mMessageInfo.type, mMessageInfo.uid, mMessageInfo.fuid, mMessageInfo.cpid, mMessageInfo.cptitle);
						                        break;
											case 7:
												NotificationDao.getInstan(mContext).ExistByTypeConcernAndFriend(mMessageInfo.type, mMessageInfo.uid, mMessageInfo.fuid,mMessageInfo.action);
												break;
											case 1:
												NotificationDao.getInstan(mContext).ExistByTypeWeb(mMessageInfo.type, mMessageInfo.smscontent, mMessageInfo.url);
												break;
								       }
									InfoDao.getInstan(mContext).insertInfo(mContext, mMessageInfo);
								    if(MainMessageActivity.getIntance() != null && top.contains("MainMessageActivity")){
										// With the message screen on top, the notice is marked not
										// new and the list is refreshed instead of notifying.
										NotificationDao.getInstan(mContext).updateNewNotification(mMessageInfo.id, 0);
										MainMessageActivity.getIntance().notifyData();
									}else{
										new NotificationImageThread(mContext,mMessageInfo).start();
									}
									break;
							// The arguments are passed crossed, so the swap inside
							// insertReceivMessageInfo keeps uid and fuid as parsed here, with full
							// avatar URLs. Every type 4 item in one batch gets the same msgmd5 as
							// its md5.
							case 4:
								// Type 4 items are inserted here, because smsIntent only
								// updates the UI and notifications.
								mMessageInfo = MessageHelper.getIntance().insertReceivMessageInfo(mContext, mMessageInfo.fuid, mMessageInfo.fusername, mMessageInfo.uid, mMessageInfo.username, mMessageInfo.fullfavatarimgurl, mMessageInfo.fullavatarimgurl, mMessageInfo.smscontent, msgmd5);
								smsIntent(mContext, mMessageInfo);
								break;
						}
					}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
