/*
 * Runs the local data copy on a background thread behind a cancelable wait dialog, then hands off
 * to the version check. run calls BeforeCopyUtils.initCopy with mHandler and, when it reports
 * success, posts message -20. mHandler is bound to the looper of the thread that built this
 * object, and it starts GetVersionThread with the same dialog. Cancelling the dialog sets flag, so
 * the next message dismisses the dialog instead of continuing.
 */
package com.norrorix.mv.store.utils.display;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.zip.BeforeCopyUtils;

public class CheckLocalVersionThread extends Thread implements DialogInterface.OnCancelListener {

    private Context context;
    private Comic comic;
    private int type;

    private WaitDialog waitDialog;

    //是否取消了操作
    private boolean flag = false;

    public CheckLocalVersionThread(Context context, Comic comic, int type) {
        this.context = context;
        this.comic = comic;
        this.type = type;

        waitDialog = new WaitDialog(context);
        waitDialog.setMessage(R.string.jm_initing_data_dialog_str);
        waitDialog.setCancelable(true);
        waitDialog.setOnCancelListener(this);
    }

    @Override
    public void run() {
        // initCopy also receives mHandler, so any messages it posts reach the same handleMessage
        // as -20.
        boolean isFlag  = BeforeCopyUtils.getIntance().initCopy(context, mHandler);
        if(isFlag) {
            mHandler.sendEmptyMessage(-20);
        }
        super.run();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        flag = true;
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the first message after a cancel is absorbed here, because flag is cleared on
            // the way.
            if (flag) {
                flag = false;
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            } else {
                switch (msg.what) {
                    // 本地拷贝完成，继续检查版本
                    case -20:

                        new GetVersionThread(context, comic, type, waitDialog).start();

                        break;
                }
            }
        }
    };


}
