/*
 * Deletes one chapter comment on the server for the logged-in user and, on success, tells a
 * DeleteCommentCustomFilter which list position to remove. start sends the request behind a
 * cancelable wait dialog. The response handler always shows the server message, onAfter closes the
 * dialog, and onCancel closes it and cancels the request.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.DeleteCommentCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//章节评论删除
public class ChapterCommentDeleteThread implements DialogInterface.OnCancelListener{
	
	/**
	 * Static, so every instance sends its delete requests under this one tag.
	 */
	private static final String TAG = ChapterCommentDeleteThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private DeleteCommentCustomFilter mCustomFilter;
	private String mCommentId;
	/**
	 * Passed back unchanged in deleteSuccess so the caller knows which row to drop.
	 */
	private int mPosition;
	private WaitDialog mWaitDialog;
	
	public ChapterCommentDeleteThread(Context context,DeleteCommentCustomFilter customFilter,int position,String commentId){
		mContext = context;
		mCustomFilter = customFilter;
		mPosition = position;
		mCommentId = commentId;
		mWaitDialog = new WaitDialog(mContext);
		mWaitDialog.setMessage(R.string.jm_delete_dialog_str);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setOnCancelListener(this);
	}
	
	public void start(){
		HashMap<String, String> params = new HashMap<String, String>();
		int loginuid = DiyData.getIntance().getIntegerData(mContext, "loginUid", 0);
		params.put("loginuid",String.valueOf(loginuid));
		params.put("commentid",mCommentId);
		OkHttpUtils.get().url("http://www.appserver.example:8080/app_Server/JMApi/CommentDeleteAction_deleteComment").params(params).
		tag(TAG).build().execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				if(mContext != null){
					try {
						JSONObject jsonObject = new JSONObject(response);
						String message = jsonObject.getString("msg");
						Util.toastMessage(mContext, message);
						int code = jsonObject.getInt("code");
						// Any nonzero code counts as success, while 0 leaves the list untouched
						// after the message is shown.
						if(code != 0){
							mCustomFilter.deleteSuccess(mPosition);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// The toast is skipped once the dialog has been cancelled, because cancelling
				// nulls mWaitDialog.
				if(mWaitDialog != null && mContext != null){
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
				}
			}
			
			@Override
			public void onAfter() {
				if(mWaitDialog != null){
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		// The request is cancelled here even when the dialog was already gone, unlike the purchase
		// request.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
