/*
 * Uploads a recorded video file with the uid and a public flag, showing progress in an optional
 * UploadDialog whose cancel aborts the request. The public flag is read from DiyData when the
 * object is built. start posts the file at mVideoInfo.mVideoPath under the static TAG. The
 * callbacks close the dialog and toast on an error or code 0, and call videoUploadSuccess
 * otherwise.
 */
package com.norrorix.mv.store.upload;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.myui.diy.UploadDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadThread implements DialogInterface.OnCancelListener {
	public static final String TAG = VideoUploadThread.class.getSimpleName()  + System.currentTimeMillis();
	/**如果超过60秒都没有继续上传则将其放弃*/
	private final int mMaxConnectTime = 1000 * 60;
	
	private UploadDialog mUploadDialog;
	
	private Context mContext;
	
	private DiyCustomFilter mCustomFilter;
	
	private int mLoginUid;
	
	private int mVideoPublic;
	
	private VideoInfo mVideoInfo;
	
	public VideoUploadThread(Context mContext,DiyCustomFilter mCustomFilter,int uid,VideoInfo videoinfo,UploadDialog mUploadDialog){
		this.mContext=mContext;
		this.mCustomFilter=mCustomFilter;
		this.mLoginUid=uid;
		// The flag is read once here, with 0 as the default, so a later change to the stored flag
		// does not affect this upload.
		this.mVideoPublic=DiyData.getIntance().getIntegerData(mContext, "videopublic", 0);
		this.mVideoInfo=videoinfo;
		this.mUploadDialog=mUploadDialog;
		if(this.mUploadDialog!=null){
			this.mUploadDialog.setOnCancelListener(this);
		}
	}
	
	public void start(String url){
		HashMap<String,String> params = new HashMap<String,String>();  
        params.put("uid", String.valueOf(mLoginUid)); 
        params.put("videopublic", String.valueOf(mVideoPublic)); 
        params.put("videofilename", mVideoInfo.mVideoFileName);
        
        File file=new File(mVideoInfo.mVideoPath);
        
        OkHttpUtils.post()
        .url(url)
        .params(params)
        .tag(TAG)
        .addFile("videofile",file.getName(), file)
        .build()
        .connTimeOut(mMaxConnectTime)
        .readTimeOut(mMaxConnectTime)
        .writeTimeOut(mMaxConnectTime)
        .execute(new StringCallback() {
		    @Override
		    public void onError(Call call, Exception e) {
		        if(mUploadDialog!=null&&mContext!=null){
		        	dismissDialog();
		        	Util.toastMessage(mContext, e.toString());
		        }
		    }
		    @Override
		    public void onResponse(String response) {
		    	try {
		    		JSONObject mJsonObject=new JSONObject(response);
					int mCode=mJsonObject.getInt("code");
					// On a nonzero code the dialog is not closed here; the success callback is
					// reached with it still set.
					if(mCode==0){
						dismissDialog();
						Util.toastMessage(mContext, mJsonObject.getString("msg"));
						return ;
					}
					mCustomFilter.videoUploadSuccess();
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void inProgress(float progress) {
		    	// Progress is shown only for mVideoType 1; for example, 0.5 sets 50.
		    	if(mVideoInfo.mVideoType==1&&mUploadDialog!=null){
		    		mUploadDialog.setProgress((int) (100 * progress));
		    	}
		    }
		});
	}
	
	//注册取消监听事件
	@Override
	public void onCancel(DialogInterface dialog) {
		dismissDialog();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	/**
	 * Nulling the field makes onError skip its toast after a cancel.
	 */
	private void dismissDialog(){
		if(mUploadDialog!=null){
			mUploadDialog.dismiss();
			mUploadDialog=null;
		}
	}
}
