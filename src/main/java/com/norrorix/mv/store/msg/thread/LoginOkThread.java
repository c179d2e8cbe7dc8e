/*
 * Waits for the server to confirm login, which shows up as the shared "login_type" value becoming
 * 6. If that has not happened after a 30-minute sleep, the handler sends the login packet again
 * and starts a new LoginOkThread, which repeats the cycle.
 */
package com.norrorix.mv.store.msg.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.utils.DiyData;

/***************************
 * 功能描述: 登陆成功
 ***************************/
public class LoginOkThread extends Thread {

    private Context mContext;

    private int mCount = 10;

    public LoginOkThread(Context context) {
        this.mContext = context;
        // Resetting to -1 makes each new instance wait for a fresh confirmation.
        DiyData.getIntance().insertIntegerData(mContext, "login_type", -1);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (DiyData.getIntance().getIntegerData(mContext, "login_type", -1) != 6) {
                new SendDataThread(mContext, 6, null, null).start();
                new LoginOkThread(mContext).start();
            }
        }
    };

    @Override
    public void run() {

        // mCount runs from 9 down to -1, so there are eleven quick checks with no delay between
        // them; only at -1 does the thread sleep, post once and then leave the loop.
        while (mCount >= 0 && DiyData.getIntance().getIntegerData(mContext, "login_type", -1) != 6) {

            mCount--;

            if (mCount == -1) {
                // 30分钟
                try {
                    Thread.sleep(1800000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(1);
            }
        }
    }
}
