/*
 * Timer job that, on each run, reads spriteObj3 and img from the Cocos2d-x local storage table
 * "data" and posts them with from to the handler as message 211. Nothing is posted while
 * spriteObj3 is null or empty.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class MyTimerTask extends TimerTask {
	
	private Handler handler;
	private int from=0;
	
	public MyTimerTask(int from, Handler handler) {
		this.from=from;
		this.handler=handler;
	}
	
	@Override
	public void run() {
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		String spriteObj3 = Cocos2dxLocalStorage.getItem("spriteObj3");
		String img = Cocos2dxLocalStorage.getItem("img");
		Map<String, String>  map= new HashMap<String, String>();
		map.put("spriteObj3", spriteObj3);
		map.put("img", img);
		// from is sent as a string, so 2 becomes "2"; img may be null in the map.
		map.put("from", from+"");
		if (spriteObj3 != null && spriteObj3.length() != 0) {
			Message message= new Message();
			message.what=211;
			message.obj= map;
			handler.sendMessage(message);
		}
	}
}
