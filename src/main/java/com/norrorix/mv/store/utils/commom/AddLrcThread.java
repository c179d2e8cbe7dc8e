/*
 * Submits lyric text for a chapter on a background thread and delivers the server reply to a
 * Handler, which does the UI work. run performs the blocking HttpManager request and posts the raw
 * string. handleMessage dismisses the dialog, parses the JSON, and either shows the server message
 * or calls addLrcSuccess. The Handler belongs to the looper of the thread that constructs the
 * object, so construction must happen on a looper thread. onCancel and the Handler share
 * mWaitDialog and mFlag.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.AddLrcCustomFilter;
import com.norrorix.mv.store.utils.http.HttpManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLrcThread extends Thread implements DialogInterface.OnCancelListener {

    private Context mContext;

    private String mLrc = "";

    private WaitDialog mWaitDialog;

    private int mChapterId;
    
    private AddLrcCustomFilter mCustomFilter;

    /**
     * onCancel sets this so that the next result delivered to the Handler is dropped. The Handler
     * clears it again after skipping that one message.
     */
    private boolean mFlag = false;

    public AddLrcThread(Context context,AddLrcCustomFilter filter,String lrc,int chapterid){
        mContext = context;
        mCustomFilter = filter;
        mLrc = lrc;
        mChapterId = chapterid;

        mWaitDialog = new WaitDialog(context);
        mWaitDialog.setMessage(R.string.jm_add_lrc_dialog_str);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(AddLrcThread.this);
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("domethod","editlrc");
            hashMap.put("userid",String.valueOf(DiyData.getIntance().getIntegerData(mContext,"loginUid",0)));
            hashMap.put("chapterid",String.valueOf(mChapterId));
            hashMap.put("lrccontent",new String(mLrc.getBytes("utf-8"),"utf-8"));
            Message message = Message.obtain();
            // This call blocks the worker thread until the request finishes. A null result is how
            // the Handler recognises a network failure.
            String result = new HttpManager().getRemoteData(hashMap,"http://www.mvstore.example:8080/jmcomicv2/v20/appclient/goperate.json");
            message.obj = result;
            handler.sendMessage(message);
        } catch (UnsupportedEncodingException e) {
            Util.toastMessage(mContext,"歌词编码错误");
        }
        super.run();
    }

    /**
     * The Handler is created in a field initializer, so it binds to the looper of the constructing
     * thread, and handleMessage runs there rather than on this worker thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // A cancelled request still completes, and this check discards its result so that no
            // toast or callback follows a cancel.
            if(!mFlag){
                if(mContext != null){
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                        mWaitDialog = null;
                    }
                    String responseInfo = (String) msg.obj;
                    if(responseInfo == null){
                        Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                    }else {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            int code = jsonObject.getInt("code");
                            // Code 0 means the server sent a message to display; any other code
                            // counts as success.
                            if (code == 0) {
                                String msgStr = jsonObject.getString("msg");
                                Util.toastMessage(mContext, msgStr);
                            }else {
                                mCustomFilter.addLrcSuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else {
                mFlag = false;
            }
        };
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        mFlag = true;
    }
}
