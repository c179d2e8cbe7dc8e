/*
 * Keeps MsgService running against the server address given by sip and sport. With a logged-in
 * user, it compares that address with the one saved in DiyData. A changed address stops any
 * running service, saves the new values and starts the service again; an unchanged address only
 * starts the service if it is not already running.
 */
package com.norrorix.mv.store.msg;

import com.norrorix.mv.store.utils.Util;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.norrorix.mv.store.utils.DiyData;

import java.util.List;

public class ServiceHelper {
	public static ServiceHelper intance;
	public static ServiceHelper getIntance(){
		if(intance == null){
			intance = new ServiceHelper();
		}
		return intance;
	}
	
	/**
	 * Scans the running services for a matching class name; an empty list gives false.
	 */
	public boolean serviceIsStart(List<ActivityManager.RunningServiceInfo> srL, String serviceName) {
		boolean flag = false;
		for (int i = 0; i < srL.size(); i++) {
			if (serviceName.equals(srL.get(i).service.getClassName())) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public void isServiceStart(Context context,String sip,String sport) {
		// A null or empty sip becomes "" and then returns at the next check; sport must not be
		// null.
		if(sip == null || sip.length() == 0){
			sip = "";
		}
		// Port "0" also skips everything, matching the "0" default stored for serverport.
		if(sip.length() == 0 || sport.equals("0")){
			return;
		}
		if(context != null){
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service.
			List<ActivityManager.RunningServiceInfo> srL = am.getRunningServices(Integer.MAX_VALUE);
			boolean flag = serviceIsStart(srL, "com.norrorix.mv.store.msg.MsgService");// 是否已经启动服务
			int uid = Util.getLoginUserId(context);
			// Nothing happens without a logged-in user; id 0 means none.
			if(uid != 0){
	        	String yserverip = DiyData.getIntance().getStringData(context, "serverip", "");
	        	String yserverport = DiyData.getIntance().getStringData(context, "serverport", "0");
	        	// A difference in either field counts as a change, and the new address is saved
	        	// before startService is called.
	        	if(!sip.equals(yserverip) || !sport.equals(yserverport)){
	           	if(flag){
	           		Intent stop = new Intent(context, MsgService.class);
	           		context.stopService(stop);
	           	}
	           	DiyData.getIntance().insertStringData(context, "serverip", sip);
	           	DiyData.getIntance().insertStringData(context, "serverport", sport);
	           	Intent start = new Intent(context, MsgService.class);
				context.startService(start);
	        	}else{
					if (!flag) {
						Intent start = new Intent(context, MsgService.class);
						context.startService(start);
					}
	        	}
			}
		}
	}
}
