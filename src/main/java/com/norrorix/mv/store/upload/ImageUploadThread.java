/*
 * Uploads one image file as a multipart POST with the login uid and the file name. It shows either
 * an upload dialog or a wait dialog, and cancelling that dialog cancels the request. The
 * constructor wires whichever dialogs are passed to onCancel, and start builds and sends the
 * request. The callbacks close the dialog and toast the error or server message on failure, or
 * hand success to the DiyCustomFilter. All instances share the static TAG, so onCancel cancels
 * every request carrying that tag.
 */
package com.norrorix.mv.store.upload;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class ImageUploadThread implements DialogInterface.OnCancelListener{
	public static final String TAG = MusicUploadThread.class.getSimpleName() + System.currentTimeMillis();
	/**如果超过60秒都没有继续上传则将其放弃*/
	private final int mMaxConnectTime = 1000*60;
	
	private DiyCustomFilter mCustomFilter;
	
	private String mImageFileName="";
	/**上下文*/
	private Context mContext;
	/**登录用户id*/
	private int mLoginUid;
	/**是否属于背景图片*/
	private boolean mIsbgImage;
	/**上传等待对话框*/
	private UploadDialog mUploadDialog;
	
	/**
	 * 1: 上传对话框   2: 等待对话框
	 */
	private int mSwitchType;
	
	private WaitDialog mWaitDialog;
	
	public ImageUploadThread(Context mContext,DiyCustomFilter mCustomFilter,int loginuid,String imagefilename,boolean isbgimage,UploadDialog mUploadDialog,WaitDialog mWaitDialog){
		this.mContext=mContext;
		this.mCustomFilter=mCustomFilter;
		this.mLoginUid=loginuid;
		this.mIsbgImage=isbgimage;
		mImageFileName=imagefilename;
		this.mUploadDialog=mUploadDialog;
		if(this.mUploadDialog!=null){
			mSwitchType=1;
			this.mUploadDialog.setOnCancelListener(this);
		}
		this.mWaitDialog=mWaitDialog;
		// When both dialogs are given, mSwitchType ends as 2, yet dismissDialog closes the upload
		// dialog first.
		if(this.mWaitDialog!=null){
			mSwitchType=2;
			this.mWaitDialog.setCancelable(true);
			this.mWaitDialog.setOnCancelListener(this);
		}
	}
	
	public void start(String url){
        HashMap<String,String> maps=new HashMap<String,String>();  
        maps.put("loginuid",String.valueOf(mLoginUid));
	    maps.put("imagefilename", mImageFileName);
	    File mPic_File = null;
	    // Without an upload dialog, the file is read from a shared temp folder. With one, it comes
	    // from the user's own recorder folder: uid 12 and a.jpg give recorder/12/a.jpg.
	    if(mUploadDialog==null){
	    	mPic_File=new File("/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+mImageFileName);
	    }else{
	    	mPic_File=new File("/mnt/sdcard/9man/mcomics/recorder/"+mLoginUid+File.separator+mImageFileName);
	    }
	    
	    OkHttpUtils.post()//
		.tag(TAG)//
		.params(maps)
        .url(url)//
        .addFile("upfile",mPic_File.getName(), mPic_File)
        .build()//
        .connTimeOut(mMaxConnectTime)
        .readTimeOut(mMaxConnectTime)
        .writeTimeOut(mMaxConnectTime)
        .execute(new StringCallback() {
		    @Override
		    public void onError(Call call, Exception e) {
		    	// dismissDialog nulls the dialog fields, so after the user cancels, this guard
		    	// stops a late error from toasting.
		    	if((mSwitchType==1&&mUploadDialog!=null)||(mSwitchType==2&&mWaitDialog!=null&&mContext!=null)){
		    		dismissDialog();
		    		Util.toastMessage(mContext, e.toString());
		    	}
		    }
		    @Override
		    public void onResponse(String response) {
		    	try{
		    		// With no context, the reply is dropped and the dialog is left open.
		    		if(mContext==null){
				    	return ;
				    }
	    			JSONObject mJsonObject=new JSONObject(response);
					int mCode=mJsonObject.getInt("code");
					if(mCode==0){
						dismissDialog();
						Util.toastMessage(mContext, mJsonObject.getString("msg"));
						return ;
					}
	    		}catch(Exception e){
	    			dismissDialog();
	    			Util.toastMessage(mContext, e.toString());
	    			return ;
	    		}
		    	// Any other code reaches the success callback; the
		    	// dialog is left for the callback to close.
		    	if(mIsbgImage){
		    		mCustomFilter.bgImageUplaodSuccesss();
		    	}else{
		    		mCustomFilter.imageUploadSuccess();
		    	}
		    }
		});  
	}
	
	/**
	 * 注册取消监听事件
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		dismissDialog();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	/**
	 * Closes at most one dialog, preferring the upload dialog, and nulls the field so that later
	 * callbacks see it as gone.
	 */
	private void dismissDialog(){
		if(mUploadDialog!=null){
    		mUploadDialog.dismiss();
    		mUploadDialog=null;
    	}else if(mWaitDialog!=null){
        	mWaitDialog.dismiss();
        	mWaitDialog=null;
        }
	}
}
