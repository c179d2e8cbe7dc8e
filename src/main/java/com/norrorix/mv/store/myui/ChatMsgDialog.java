/*
 * Shows an action popup for one message in a chat list, offering resend and delete. The
 * constructor snapshots the message at the given position and shows the dialog at once; the resend
 * row appears only for failed messages (issuccess 2). Resend replaces the stored message with a
 * fresh copy and sends it through SendDataThread. Delete asks for confirmation, then removes any
 * tracked thread for the message and deletes it from the database, the list and the message
 * overview.
 */
package com.norrorix.mv.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.MainMessageActivity;
import com.norrorix.mv.store.adapter.user.ChatMsgViewAdapter;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.db.InfoDao;
import com.norrorix.mv.store.db.MsgDao;
import com.norrorix.mv.store.msg.ThreadManager;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.msg.thread.SendDataThread;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.fileutil.MD5Util;

import java.util.List;

public class ChatMsgDialog implements View.OnClickListener{

    private Context mContext;

    private ListView mListView;

    private ChatMsgViewAdapter mAdapter;

    private List<MessageInfo> mMessageList;

    private int mPosition;

    private MessageInfo mMessageInfo;

    private android.app.AlertDialog mAlertDialog;

    private LinearLayout mSend_View;

    private View mUnderline_View;

    private LinearLayout mDelete_View;

    private ThreadManager mThreadManager;

    /**
     * position must index messageList both now and when a row is clicked, because onClick removes
     * by that index rather than by the stored MessageInfo.
     */
    public ChatMsgDialog(Context context, ListView listView, ChatMsgViewAdapter adapter, List<MessageInfo> messageList, int position){
        mContext = context;
        mListView = listView;
        mAdapter = adapter;
        mMessageList = messageList;
        mPosition = position;
        mMessageInfo = mMessageList.get(position);

        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_msg_dialog_item);

        mSend_View = (LinearLayout)window.findViewById(R.id.send_view);
        mUnderline_View = (View)window.findViewById(R.id.underline_view);
        mDelete_View = (LinearLayout)window.findViewById(R.id.delete_view);

        mSend_View.setOnClickListener(this);
        mDelete_View.setOnClickListener(this);

        if (mMessageInfo.issuccess == 2) {
            mSend_View.setVisibility(View.VISIBLE);
            mUnderline_View.setVisibility(View.VISIBLE);
        } else {
            mSend_View.setVisibility(View.GONE);
            mUnderline_View.setVisibility(View.GONE);
        }

        mThreadManager = ThreadManager.getInstantce();
    }

    public void dismiss(){
        if(mAlertDialog != null){
            if(mAlertDialog.isShowing()){
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, and the popup closes before the chosen action runs.
        if (!Util.isFastDoubleClick()) {

            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }

            switch (v.getId()){
                // 重发
                case R.id.send_view:
                    // The old row is deleted by its md5 before the new one is inserted, because
                    // md5 is the key that receipts and deletions match on.
                    MsgDao.getInstan(mContext).deleteMsgByMd5(mMessageInfo.md5);
                    mMessageInfo.addtime = DateUtil.getNowDate();
                    mMessageInfo.issuccess = 0;
                    // The new md5 hashes "2-", the content, "-", the new time and a fixed suffix,
                    // so resending the same text at a different time gives a new key.
                    String mMd5 = MD5Util.encode("2-"+ mMessageInfo.smscontent +"-"+mMessageInfo.addtime+"-YOUR_MD5_SALT");
                    mMessageInfo.md5 = mMd5;
                    InfoDao.getInstan(mContext).insertInfo(mContext, mMessageInfo);
                    // The item moves from its old index to the end of the list, matching its new
                    // send time, and the view scrolls to it.
                    if (mMessageList.size() > 0) {
                        mMessageList.remove(mPosition);
                        mMessageList.add(mMessageInfo);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mMessageList.size() - 1);
                    }
                    // Type 2 is sent by run once a socket exists; if none exists yet, run logs in
                    // first.
                    new SendDataThread(mContext, 2, mMessageInfo, null).start();
                    break;
                // 删除
                case R.id.delete_view:
                    // The context must be an Activity here, or the cast fails.
                    final NormalDialog normalDialog = new NormalDialog((Activity)mContext);
                    normalDialog.setTitle(R.string.jm_prompt_tips_str);
                    normalDialog.setMessage(R.string.jm_delete_message_str);
                    normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            normalDialog.dismiss();
                            // Any thread that ThreadManager tracks under this md5 is removed
                            // before the row is deleted.
                            if (mThreadManager.isExist(mMessageInfo.md5)) {
                                mThreadManager.removeThreadByKey(mMessageInfo.md5);
                            }

                            if (mMessageList.size() > 0) {
                                MsgDao.getInstan(mContext).deleteMsgByMd5(mMessageInfo.md5);
                                if (mMessageList.size() > 0) {
                                    mMessageList.remove(mPosition);
                                    mAdapter.notifyDataSetChanged();
                                    // The overview refreshes only when a MainMessageActivity
                                    // instance is registered.
                                    if(MainMessageActivity.getIntance() != null) {
                                        MainMessageActivity.getIntance().notifyData();
                                    }
                                }
                            }
                        }
                    });
                    normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            normalDialog.dismiss();
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    }
}
