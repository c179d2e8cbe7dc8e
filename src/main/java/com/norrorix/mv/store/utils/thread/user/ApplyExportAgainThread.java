/*
 * Asks the server to export a chapter's work again, sending the user's content and reason. A wait
 * dialog opens in onBefore. If the server refuses (code 0), or on network and parse errors, the
 * dialog is closed and a message is toasted. On acceptance the local MP4 is deleted and the
 * matching row in the download fragment is refreshed. The still-open dialog is then handed to
 * InsertExportAdviceThread, which uploads the same content and reason, so this class does not
 * close the dialog on that path.
 */
package com.norrorix.mv.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserDownloadActivity;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.fragment.user.UserDownloadFragment;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyExportAgainThread {
	private Context mContext;
	/**
	 * The default instance is always replaced by the constructor's chapterInfo.
	 */
	private ChapterInfo mChapterInfo = new ChapterInfo();
	private UserDownloadFragment mDownloadFragment;
	private String mContent = "";
	private String mReason = "";
	private int mPosition;
	private WaitDialog mWaitDialog;
	public ApplyExportAgainThread(Context context,String content,String reason,ChapterInfo chapterInfo,int position){
		mContext = context;
		mContent = content;
		mReason = reason;
		mChapterInfo = chapterInfo;
		mPosition = position;
		// A chapter whose MP4 has mFromType 0 maps to the activity's first fragment, and any other
		// value to the second; UserDownloadActivity.getIntance() must be available when this
		// object is built.
		mDownloadFragment = chapterInfo.mMp4Info.mFromType==0?UserDownloadActivity.getIntance().mFirstFragment:UserDownloadActivity.getIntance().mSecondFragment;
	}
	
	public void start(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("workid", String.valueOf(mChapterInfo.mChapterId));
		params.put("content", mContent);
		params.put("reason", mReason);
		params.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		params.put("platform", "Android_MV - 1.0");
		params.put("version", "1");
		OkHttpUtils.post().url("http://api.store.example:8080/jmtravel/json/applyexportagain").params(params)
										 .build()
										 .execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						if(mContext==null){
							return;
						}
						// mContext must be an Activity; results arriving after it starts finishing
						// are dropped and the dialog is left as is.
						if(((Activity)mContext).isFinishing()){
							return;
						}
						Util.closeDialog(mWaitDialog);
						Util.toastMessage(mContext, e.toString());
					}

					@Override
					public void onResponse(String result) {
						if(mContext==null){
							return;
						}
						if(((Activity)mContext).isFinishing()){
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							// Code 0 means the request was refused, and the server's msg is shown.
							if(code == 0){
								Util.closeDialog(mWaitDialog);
								Util.toastMessage(mContext,
										jsonObject.getString("msg"));
							}else{
								// The file is removed only if it exists; the result of delete() is
								// not checked.
								File mp4File = new File(mChapterInfo.mMp4Info.mFilePath);
								if(mp4File.exists()){
									mp4File.delete();
								}
								// The fragment may be null, in which case no row is refreshed, but
								// the advice upload still runs.
								if(mDownloadFragment!=null){
									//更新文件下载的状态
									mDownloadFragment.updateProgress(mChapterInfo.mMp4Info, mPosition);
								}
								//导出意见上传
								InsertExportAdviceThread exportAdviceThread = new InsertExportAdviceThread(mContext, mWaitDialog, mContent, mReason, mChapterInfo.mChapterId);
								// The dialog stays open here; it is passed on rather than closed.
								exportAdviceThread.start();
								
							}
						} catch (JSONException e) {
							// A malformed response, including a missing code or msg, closes the
							// dialog and shows the exception text.
							Util.closeDialog(mWaitDialog);
							Util.toastMessage(mContext, e.toString());
						}		
					}

					@Override
					public void onBefore(Request request) {
						// The dialog cannot be cancelled, and the request has no tag, so it runs
						// to completion.
						mWaitDialog = new WaitDialog(mContext);
						mWaitDialog
								.setMessage(R.string.jm_insert_advice_dialog_str);
				        mWaitDialog.setCancelable(false);
					}
			    });
	}

}
