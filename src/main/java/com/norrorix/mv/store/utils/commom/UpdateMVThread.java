/*
 * Saves edited chapter details (title, share text and the cpublic flag) to the server and, once it
 * accepts them, mirrors the change locally. start() posts the login uid and the comic's chapterid
 * with the new values under a class-wide tag. On a nonzero code the response handler copies the
 * new values into the caller's Comic, writes that object through HomeComicDao, then notifies the
 * ChapterCustomFilter, so the filter is called only after the database write. mWaitDialog is
 * shared by the callback and onCancel, and each clears it after dismissing.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ChapterCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMVThread implements DialogInterface.OnCancelListener{

	/**
	 * Static and stamped once at class load, so all instances share the same tag.
	 */
	public static final String TAG = UpdateMVThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;

	private ChapterCustomFilter mCustomFilter;

	private Comic mComic;

	private String mTitle;

	private String mShareContent;

	/**
	 * Sent unchanged as the cpublic parameter and, on success, stored into mComic.cpublic.
	 */
	private int mCpublic;

	private WaitDialog mWaitDialog;
	
	public UpdateMVThread(Context mContext,ChapterCustomFilter mCustomFilter,Comic mComic,String mTitle,String mShareContent,int mCpublic){
		this.mContext = mContext;
		this.mCustomFilter = mCustomFilter;
		this.mComic = mComic;
		this.mTitle = mTitle;
		this.mShareContent = mShareContent;
		this.mCpublic = mCpublic;
		mWaitDialog = new WaitDialog(mContext);
		mWaitDialog.setMessage(R.string.jm_update_chapterinfo_dialog_str);
		mWaitDialog.setOnCancelListener(this);
		mWaitDialog.setCancelable(true);
	}
	
	public void start(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("loginuid", DiyData.getIntance().getIntegerData(mContext, "loginUid", 0)+"");
		param.put("title", mTitle);
		param.put("chapterid", mComic.chapterid+"");
		param.put("sharecontent", mShareContent);
		param.put("cpublic", mCpublic+"");
		OkHttpUtils
		.post()
		.url("http://www.mvstore.example:8080/app_Server/JMApi/ChapterUpdateAction_updateChapter")
		.params(param)
		.tag(TAG)
		.build()
		.execute(new StringCallback(){
			@Override
			public void onAfter() {
				if(mWaitDialog!=null){
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				// mWaitDialog is null once onCancel has run, which keeps a canceled update from
				// reporting a network error.
				if(mWaitDialog!=null&&mContext!=null){
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
				}
			}

			@Override
			public void onResponse(String response) {
				try {
					if(mContext!=null){
						JSONObject temp_object = new JSONObject(response);
						int code = temp_object.getInt("code");
						// Code 0 means the server refused: its msg is shown and the local Comic
						// and database stay unchanged.
						if(code == 0){
							Util.toastMessage(mContext, temp_object.getString("msg"));
						}else{
							Util.toastMessage(mContext, "资料修改成功");
							// The Comic passed to the constructor is changed in place, so the
							// caller's object holds the new values too. These assignments must
							// come before updateComicInfo, or the old values would be written.
							mComic.title = mTitle;
							mComic.sharecontent = mShareContent;
							mComic.cpublic = mCpublic;
							HomeComicDao.getInstan(mContext).updateComicInfo(mComic);
							mCustomFilter.updateSuccess();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(mWaitDialog!=null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
