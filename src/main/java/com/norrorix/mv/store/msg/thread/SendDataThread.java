/*
 * Builds JSON packets and sends them over the UDP socket kept in JMApplication, to the "serverip"
 * and "serverport" values from DiyData. The first send made when no socket exists creates the
 * socket, sends a login packet and starts a heartbeat of type 1 packets. The type field is shared
 * state: sendLoginData and sendLiveData overwrite it and sendData resets it to -1, which is why
 * run saves and restores the requested type.
 */
package com.norrorix.mv.store.msg.thread;

import com.norrorix.mv.store.utils.Util;
import android.content.Context;

import com.norrorix.mv.store.a.JMApplication;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.bean.msg.BackInfo;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.MD5Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDataThread extends Thread {
	private Context context;
	private int type;

	private MessageInfo mInfo;
	private BackInfo bInfo;

	private Timer mTimer = null;
	private LiveTimerTask mTimerTask = null;

	public SendDataThread(Context context, int type, MessageInfo mInfo,BackInfo bInfo) {
		this.context = context;
		this.type = type;
		this.mInfo = mInfo;
		this.bInfo = bInfo;
	}

	@Override
	public void run() {
		JMApplication app = (JMApplication) context.getApplicationContext();
		DatagramSocket socket = app.getSocket();
		if (socket == null) {
			// Example: a type 2 request on a cold start sends login (6) and starts the heartbeat,
			// then type is restored to 2 and the message goes out. A type 6 request returns here
			// because login was just sent. Type 1 is sent only by the heartbeat, never by run.
			int reqType = type;
			// 初始化Socket对象
			initSocket();
			sendLoginData();
			mTimer = new Timer(true);
			StartLiveTimer();
			if (reqType == 6) {
				return;
			}
			type = reqType;
		}

		switch (type) {
		case 2:
		case 3:
		case 6:
			sendData();
			break;
		default:
			break;
		}
		super.run();
	}

	// 开始心跳包
	public void StartLiveTimer() {
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new LiveTimerTask();
			// This is a one-shot schedule, and each task run reschedules itself after sending, so
			// beats come one second after the previous send finishes. The timer thread, a daemon,
			// also writes type.
			mTimer.schedule(mTimerTask, 1000);
		}
	}

	// 心跳包任务计时
	class LiveTimerTask extends TimerTask {

		@Override
		public void run() {
			sendLiveData();
			StartLiveTimer();
		}
	}

	// 初始化Socket对象
	public void initSocket() {
		try {
			// The socket is created unbound, with address reuse and broadcast enabled, and the
			// first send binds it to a local port. Storing it in JMApplication lets
			// ReceiveDataThread read replies on that same port.
			DatagramSocket socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.setBroadcast(true);

			JMApplication app = (JMApplication) context.getApplicationContext();
			app.setSocket(socket);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	// 发送心跳包
	public void sendLiveData() {
		type = 1;
		sendData();
	}

	// 发送登录信息
	public void sendLoginData() {
		type = 6;
		sendData();
	}

	// 发送数据
	public void sendData() {
		String serverip = DiyData.getIntance().getStringData(context,"serverip", "");
		String serverport = DiyData.getIntance().getStringData(context,"serverport", "0");
		// With no socket nothing is sent and type keeps its value. A non-numeric port throws
		// NumberFormatException, which is caught like the other send errors.
		int uid = Util.getLoginUserId(context);// uid

		JMApplication app = (JMApplication) context.getApplicationContext();
		DatagramSocket socket = app.getSocket();

		if (socket != null) {
			String packStr = packJSON(type, uid, mInfo, bInfo);

			byte[] buf = packStr.getBytes();

			try {
				// 为IP和Port地址创建封包
				DatagramPacket dp = new DatagramPacket(buf, buf.length,InetAddress.getByName(serverip),Integer.valueOf(serverport));
				// 发送封包
				socket.send(dp);

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			type = -1;
		}
	}

	// type = 1 <心跳包>
	// type = 2 <信息包>
	// type = 3 <失败重发>
	// type = 5 <回執包>
	// type = 6 <登录包>
	public String packJSON(int type, int uid, MessageInfo mInfo, BackInfo bInfo) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (type == 1 || type == 6) {
				String chars = "YOUR_MD5_SALT";
				// For example, type 6 with uid 42 hashes "6-42-" plus the fixed suffix. Types 1
				// and 6 carry only md5, type and uid.
				String str = type + "-" + uid + "-" + chars;
				String md5 = MD5Util.encode(str);
				jsonObject.put("md5", md5);
				jsonObject.put("type", type);
				jsonObject.put("uid", uid);
			} else if(type == 2) { // 发送消息包
				jsonObject.put("id", 0);
				jsonObject.put("md5", mInfo.md5);//消息标识
				jsonObject.put("type", type);// 类型
				// 发送 id
				jsonObject.put("uid", mInfo.uid);
				// 接收 id
				jsonObject.put("fuid", mInfo.fuid);
				jsonObject.put("na", mInfo.username);//username
				jsonObject.put("fna", mInfo.fusername);//fusername
				jsonObject.put("img", mInfo.fullavatarimgurl);
				jsonObject.put("fimg", mInfo.fullfavatarimgurl);
				jsonObject.put("sms", mInfo.smscontent);
				jsonObject.put("time", mInfo.addtime);
			} else if (type == 3) { // 失败包
				jsonObject.put("stype", bInfo.stype);
				if (bInfo.stype == 5) {
					jsonObject.put("lasttime", bInfo.lasttime);
				}
				if (bInfo.stype != 5) {
					jsonObject.put("id", bInfo.id);// id
				}
				jsonObject.put("md5", bInfo.md5);
				jsonObject.put("type", 4);
				jsonObject.put("uid", uid);
			}
		} catch (JSONException e) {
		}
		return jsonObject.toString();
	}

}
