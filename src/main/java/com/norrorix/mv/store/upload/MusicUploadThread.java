/*
 * Uploads a song file with its metadata from MusicDao, showing progress in an optional
 * UploadDialog whose cancel aborts the request. start reads the MusicInfo and posts the file from
 * the fixed musicfiles folder under the static TAG. On an error, or on a reply with code 0, the
 * callbacks toast the message; any other reply calls musicUploadSuccess. onAfter and onCancel both
 * close the dialog and null the field.
 */
package com.norrorix.mv.store.upload;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.myui.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicUploadThread implements DialogInterface.OnCancelListener{
	public static final String TAG = MusicUploadThread.class.getSimpleName()  + System.currentTimeMillis();
	/**如果超过60秒都没有继续上传则将其放弃*/
	private final int mMaxConnectTime = 1000*60;
	
	private DiyCustomFilter mCustomFilter;
	
	private Context mContext;
	private UploadDialog mUploadDialog;
	private String mSongFileName="";
	
	public MusicUploadThread(Context mContext,DiyCustomFilter mCustomFilter,String songfilename,UploadDialog mUploadDialog){
		this.mCustomFilter=mCustomFilter;
		this.mContext=mContext;
		mSongFileName=songfilename;
		this.mUploadDialog=mUploadDialog;
		if(this.mUploadDialog!=null){
			this.mUploadDialog.setOnCancelListener(this);
		}
	}
	
	public void start(String url){
		// The music row is read at the moment start runs, so the metadata sent is whatever
		// MusicDao holds then.
		MusicInfo mMusicInfo = MusicDao.getInstan(mContext).getMusicInfo();
		HashMap<String,String> params = new HashMap<String,String>();  
		params.put("ycname", mMusicInfo.ycname);
		params.put("songname", mMusicInfo.songname);  
		params.put("fcname", mMusicInfo.fcname);
		params.put("songfilename",mSongFileName);
		File musicfile=new File("/mnt/sdcard/9man/mcomics/musicfiles/"+mSongFileName);
		OkHttpUtils.post()
		.url(url)
		.tag(TAG)
		.params(params)
        .addFile("upfile",musicfile.getName(), musicfile)
        .build()
        .connTimeOut(mMaxConnectTime)
        .readTimeOut(mMaxConnectTime)
        .writeTimeOut(mMaxConnectTime)
        .execute(new StringCallback() {
		    @Override
		    public void onAfter() {
		    	if(mUploadDialog!=null){
		    		mUploadDialog.dismiss();
		    		mUploadDialog=null;
		    	}
		    }
		    @Override
		    public void onError(Call call, Exception e) {
		        // Errors are toasted only while the dialog field is still set, so once it has been
		        // nulled, an error stays silent.
		        if(mUploadDialog!=null&&mContext!=null){
		        	Util.toastMessage(mContext, e.toString());
		        }
		    }
		    @Override
		    public void onResponse(String response) {
		    	try {
		    		if(mContext!=null){
		    			JSONObject mJsonObject=new JSONObject(response);
					    int mCode=mJsonObject.getInt("code");
					    if(mCode==0){
					    	Util.toastMessage(mContext, mJsonObject.getString("msg"));
					    	return ;
					    }
					    mCustomFilter.musicUploadSuccess();
		    		}
		    	} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void inProgress(float progress) {
		        if(mUploadDialog!=null){
		        	// progress is a fraction: 0.375 becomes 37.5, and the int cast truncates it to
		        	// 37.
		        	mUploadDialog.setProgress((int) (100 * progress));
		        }
		    }
		});  
	}
	
	//注册取消监听事件
	@Override
	public void onCancel(DialogInterface dialog) {
		if (mUploadDialog != null) {
			mUploadDialog.dismiss();
			mUploadDialog = null;
		}
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
