/*
 * Posts a system notification for one message. Private messages (type 4) open the chat screen;
 * every other type opens the main message list. The notification manager is cached after the first
 * call, but a new Notification is built each time. The tag is the message type and the id is fuid,
 * so a later message of the same type from the same fuid replaces the earlier one. Before posting,
 * the unread badges are refreshed through ShowTipHelper.
 */
package com.norrorix.mv.store.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.MainMessageActivity;
import com.norrorix.mv.store.a.user.MsgActivity;
import com.norrorix.mv.store.bean.MessageInfo;

import java.lang.reflect.Field;
import java.util.Calendar;

public class NotificationHelper {
	public static NotificationHelper intance;
	public static NotificationHelper getIntance(){
		if(intance == null){
			intance = new NotificationHelper();
		}
		return intance;
	}
	
	private NotificationManager m_NotificationManager = null;
	private Notification m_Notification = null;
	
	public void notificationMessage(Context mContext, MessageInfo mMessageInfo,Bitmap bitmap){
		if (m_NotificationManager == null) {
			m_NotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		m_Notification = new Notification();
		m_Notification.flags = Notification.FLAG_AUTO_CANCEL;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// vibrate only during the day
		if (hour < 23 && hour>8) {
			m_Notification.defaults = Notification.DEFAULT_VIBRATE;
		}
		m_Notification.icon = R.drawable.ic_logo;
		m_Notification.when = System.currentTimeMillis();
		Intent mIntent = null;
		// Type 4 opens the chat with the partner's id, name and full avatar URL as extras.
		if(mMessageInfo.type == 4){
			mIntent = new Intent(mContext,MsgActivity.class);
			mIntent.putExtra("fuid", mMessageInfo.fuid);
			mIntent.putExtra("fusername", mMessageInfo.fusername);
			mIntent.putExtra("favatarimgurl", mMessageInfo.fullfavatarimgurl);
		}else{
			mIntent = new Intent(mContext,MainMessageActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Both branches get ACTION_MAIN and CATEGORY_LAUNCHER.
		mIntent.setAction(Intent.ACTION_MAIN);       
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The request code is fuid and FLAG_UPDATE_CURRENT is set, so pending intents for the same
		// partner share a slot and the newest extras overwrite older ones.
		PendingIntent updatePendingIntent = PendingIntent.getActivity(mContext,mMessageInfo.fuid,mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The title is the partner's name and the text is the message content; this call fills
		// contentView, which the next block depends on.
		m_Notification.setLatestEventInfo(mContext,mMessageInfo.fusername, mMessageInfo.smscontent, updatePendingIntent);
		if(m_Notification.contentView != null && bitmap != null){
			// replace the default icon of the notification layout with the given bitmap
			try{
		        // Reads the platform's internal id for the icon view by reflection; any failure is
		        // swallowed and the default icon stays.
		        Field field = Class.forName("com.android.internal.R$id").getField("icon");
		        field.setAccessible(true);
		        final int id_icon = field.getInt(null);
		        m_Notification.contentView.setImageViewBitmap(id_icon, bitmap);
	        }catch (Exception e) {
		    
	        }
		}
		ShowTipHelper.getIntance().showTip(mContext);
		m_NotificationManager.notify(mMessageInfo.type+"", mMessageInfo.fuid, m_Notification);
	}
}
