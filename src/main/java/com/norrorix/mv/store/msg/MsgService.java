/*
 * Android service that, on its first start, launches three threads that each get this service as
 * context: one sending, one repeating the login until it is confirmed, and one receiving.
 * START_STICKY asks the system to recreate the service after it is killed.
 */
package com.norrorix.mv.store.msg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norrorix.mv.store.msg.thread.LoginOkThread;
import com.norrorix.mv.store.msg.thread.ReceiveDataThread;
import com.norrorix.mv.store.msg.thread.SendDataThread;

/**
 * 消息服务：向 ServiceHelper 存下的消息服务器（serverip/serverport）登录并保持心跳，
 * 接收的消息交给 ReceiveDataThread 处理
 */
public class MsgService extends Service {

	private ReceiveDataThread mReceiveThread;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 只在第一次启动时连接，之后重复的 startService 不再重连
		if (mReceiveThread == null) {
			// 建立 socket、发登录包并开始心跳
			new SendDataThread(this, 6, null, null).start();
			// 没收到登录回执时重发登录包
			new LoginOkThread(this).start();
			// Kept in a field so that later onStartCommand calls find it non-null and start no
			// second set of threads.
			mReceiveThread = new ReceiveDataThread(this);
			mReceiveThread.start();
		}
		return START_STICKY;
	}
}
