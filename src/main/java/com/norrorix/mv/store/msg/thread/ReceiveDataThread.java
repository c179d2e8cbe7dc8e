/*
 * Receives UDP packets from the server and acts on them. run blocks forever on the socket held by
 * JMApplication, which SendDataThread creates. It hands each non-empty payload to a handler, so
 * packReceiverData runs on the thread that built this object. packReceiverData branches on the
 * JSON type: delivery receipts update message state in MsgDao, a login acknowledgement sets
 * "login_type" to 6 for LoginOkThread, and new or support messages go to SendSuccessHelper.
 */
package com.norrorix.mv.store.msg.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.a.JMApplication;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.db.MsgDao;
import com.norrorix.mv.store.msg.SendSuccessHelper;
import com.norrorix.mv.store.utils.DiyData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

/** 消息接收线程 */
public class ReceiveDataThread extends Thread {

	private Context context;

	public ReceiveDataThread(Context context) {
		this.context = context;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			packReceiverData((String) msg.obj);
		}
	};

	@Override
	public void run() {
		while (true) {
			try {
				DatagramSocket socket = null;
				JMApplication app = (JMApplication) context.getApplicationContext();
				socket = app.getSocket();

				if (socket != null) {
					// 65535 bytes can hold any UDP payload, so no datagram is cut short; the text
					// is decoded with the platform default charset.
					byte[] recvBuf = new byte[65535];
					DatagramPacket recvPacket = new DatagramPacket(recvBuf,recvBuf.length);
					socket.receive(recvPacket);
					String strRecv = new String(recvPacket.getData(), 0,recvPacket.getLength());
					if (strRecv.length() > 0) {
						Message msg = Message.obtain();
						msg.obj = strRecv;
						handler.sendMessage(msg);
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	// 解析接收到的数据
	public void packReceiverData(String mPackage) {
		try {
			if (mPackage != null && mPackage.length() != 0) {
				JSONObject jsonObject = new JSONObject(mPackage);
				// 获取type
				int type = jsonObject.getInt("type");
				// Every packet must carry type and md5. If either is missing, the JSONException is
				// swallowed and the packet is ignored.
				String md5 = jsonObject.getString("md5");
				// 判断是否有消息未发送成功之后回执
				if (type == 3) {
					int stype = jsonObject.getInt("stype");
					if (stype == 2) { // 消息没有发送成功时，更新数据库信息
						boolean isLive = false;
						// A non-zero count from the md5 lookup marks the local message as sent (1)
						// and zero marks it as failed (2), the state in which ChatMsgDialog offers
						// a resend.
						int count = MsgDao.getInstan(context).getMd5ContainsByIsSuccessAndMd5(md5);
						if (count != 0) {
							isLive = true;
						} else {
							isLive = false;
						}

						// 根据md5 获取本地数据
						MessageInfo msgInfo = MsgDao.getInstan(context).getMsgByIsSuccess(md5);
						if (isLive) { // 发送消息成功
							MsgDao.getInstan(context).updateIssuccess(1,msgInfo.md5);
						} else {
							MsgDao.getInstan(context).updateIssuccess(2,msgInfo.md5);
						}
					} else if (stype == 6) {
						DiyData.getIntance().insertIntegerData(context,"login_type", 6);
					}
				} else if (type == 2 || type == 5) {
					DiyData.getIntance().insertBooleanData(context,"hasnewmsg", true);
					if (type == 2) {
						SendSuccessHelper.getIntance().shoMessageJSON(context,jsonObject, md5);
					} else if (type == 5) {
						// 请求客服回執包
						SendSuccessHelper.getIntance().resJSON(context,jsonObject, md5);
					}
				}
			}
		} catch (JSONException e) {
		}
	}

}
