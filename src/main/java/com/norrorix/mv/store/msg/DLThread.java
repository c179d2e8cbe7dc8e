/*
 * Polls the message database on a background thread until a sent message, identified by its md5,
 * is marked succeeded (1), is marked -1, or about 30 seconds pass; then it hands off to a Handler
 * to update the screen. The thread shares its MessageInfo object and the list slot at mPosition
 * with the adapter. ThreadManager holds the thread under the same md5 key, and the handler removes
 * that entry, hides the loading image, saves the final status and refreshes the adapter.
 */
package com.norrorix.mv.store.msg;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.norrorix.mv.store.adapter.user.ChatMsgViewAdapter;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.db.MsgDao;
import com.norrorix.mv.store.utils.DiyData;

import java.util.List;

public class DLThread extends Thread{
	public MessageInfo mMessageInfo = new MessageInfo();
	public Context mContext;
	public ImageView mLoadImage;
	public AnimationDrawable mAnimationDrawable;
	public List<MessageInfo> mMessageList;
	public ThreadManager mThreadManager;
	private ChatMsgViewAdapter mAdapter;
	private int mPosition;
	
	public DLThread(Context mContext,ChatMsgViewAdapter mAdapter,ImageView mLoadImage,AnimationDrawable mAnimationDrawable,List<MessageInfo> mMessageList,int mPosition){
		this.mContext = mContext;
		this.mAdapter = mAdapter;
		this.mLoadImage = mLoadImage;
		this.mAnimationDrawable = mAnimationDrawable;
		this.mMessageList = mMessageList;
		this.mPosition = mPosition;
		// mPosition must be a valid index into the list; the handler later writes this same object
		// back into that slot.
		this.mMessageInfo = mMessageList.get(mPosition);
		mThreadManager = ThreadManager.getInstantce();
	}
	
	@Override
	public void run() {
		// The countdown gives 61 checks, from 60 down to 0, with a 500 ms sleep after each pending
		// result, so a message that stays pending reports status 2 after about 30 seconds.
		int t = 60;
		while (t>=0) {
			try {
				int issuccess = MsgDao.getInstan(mContext).getIsSuccess(mMessageInfo.md5);
				// A value of -1 ends polling without sending a handler message, so neither the
				// screen nor the ThreadManager entry is touched.
				if(issuccess == -1){
					break;
				}else{
					if(issuccess == 1){
						handler.sendEmptyMessage(1);
						break;
					}else{
						Thread.sleep(500);
						// This check runs after the sleep, so the final pending result at t == 0
						// still waits 500 ms before the timeout is reported.
						if(t == 0){
							handler.sendEmptyMessage(2);
							break;
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			t--;
		}
		super.run();
	}
	
	/**
	 * The handler is built during construction with the no-argument constructor, so handleMessage
	 * runs on the looper of the thread that created the DLThread, which is why it may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The shared "hasnewmsg" flag is set for both outcomes, before any status is written.
			DiyData.getIntance().insertBooleanData(mContext,"hasnewmsg", true);
			if(mThreadManager.isExist(mMessageInfo.md5)){
				mThreadManager.removeThreadByKey(mMessageInfo.md5);
			}
			mLoadImage.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			switch (msg.what) {
				case 1:
					mMessageInfo.issuccess = 1;
					MsgDao.getInstan(mContext).updateIssuccess(1,mMessageInfo.md5);
				break;
				
				case 2:
					mMessageInfo.issuccess = 2;
					MsgDao.getInstan(mContext).updateIssuccess(2,mMessageInfo.md5);
				break;
			}
			// The write-back only happens when the list is non-empty; the adapter refresh then
			// shows the updated issuccess value.
			if(mMessageList != null && mMessageList.size()>0){
				mMessageList.set(mPosition, mMessageInfo);
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
