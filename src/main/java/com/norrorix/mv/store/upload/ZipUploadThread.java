/*
 * Uploads a packed diy0.zip for one chapter and index, with the title, intro, tags, visibility and
 * song data, and turns the server reply into a Comic for the listener. The constructor creates its
 * own cancelable UploadDialog wired to onCancel. start gathers parameters from DiyHelper,
 * SavelabelDao, MusicDao and DiyData, then posts under the static TAG. onAfter and onCancel close
 * the dialog, and onError toasts only while the dialog is still set. onResponse parses the first
 * data entry before calling zipUploadSuccess.
 */
package com.norrorix.mv.store.upload;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.db.diy.SavelabelDao;
import com.norrorix.mv.store.myui.diy.UploadDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZipUploadThread implements DialogInterface.OnCancelListener{
	public static final String TAG = MusicUploadThread.class.getSimpleName()  + System.currentTimeMillis();
	/**如果超过60秒都没有继续上传则将其放弃*/
	private int mMaxConnectTime = 1000*60;
	
	private DiyCustomFilter mCustomFilter;
	
	private Context mContext;
	private UploadDialog mUploadDialog;
	
	private int mLoginUid;
	private int mChapterId;
	private int mIndexNo;
	private int mHasVideo;
	private String mSongFileName="";
	
	public ZipUploadThread(Context mContext,DiyCustomFilter mCustomFilter,int loginuid,int chapterid,int indexno,String songfilename,int hasvideo){
		this.mContext=mContext;
		this.mCustomFilter=mCustomFilter;
		mLoginUid=loginuid;
		mChapterId=chapterid;
		mIndexNo=indexno;
		mSongFileName=songfilename;
		this.mHasVideo=hasvideo;
		
		mUploadDialog = new UploadDialog(mContext);
		mUploadDialog.setMessage(R.string.jm_create_album_dialog_str);
		mUploadDialog.setCancelable(true);
		mUploadDialog.setOnCancelListener(this);
	}
	
	public void start(String url){
        HashMap<String,String> params = new HashMap<String,String>();  
        params.put("uid", String.valueOf(mLoginUid)); 
        params.put("chapterid", String.valueOf(mChapterId));
        params.put("indexno", String.valueOf(mIndexNo));
        // Visibility, tags, song fields, title and intro are read from storage when start runs;
        // the title and intro fall back to empty strings.
        params.put("cpublic", String.valueOf(DiyHelper.getIntance().getIsOpen(mContext)));
        params.put("taglabel", SavelabelDao.getInstan(mContext).getSaveLabelNameInfos());
        MusicInfo mMusicInfo=MusicDao.getInstan(mContext).getMusicInfo();
        params.put("songname", mMusicInfo.songname);
        params.put("fcname", mMusicInfo.fcname);
        params.put("ycname", mMusicInfo.ycname);
        params.put("songfilename",mSongFileName);
        params.put("title", DiyData.getIntance().getStringData(mContext, "diy_title", ""));
        params.put("sharecontent", DiyData.getIntance().getStringData(mContext, "diy_intro", ""));
        params.put("hasvideo", String.valueOf(mHasVideo));
        
        // The zip name is appended without a separator, so the directory returned must already end
        // with one.
        String serverpath=DiyHelper.getIntance().createDir(mLoginUid, mChapterId, mIndexNo);
        File file=new File(serverpath+"diy0.zip");
        
        OkHttpUtils.post()
        .url(url)
        .params(params)
        .tag(TAG)
        .addFile("upfile",file.getName(), file)
        .build()
        .connTimeOut(mMaxConnectTime)
        .readTimeOut(mMaxConnectTime)
        .writeTimeOut(mMaxConnectTime)
        .execute(new StringCallback() {
		    @Override
		    public void onAfter() {
		    	dismissDialog();
		    }
		    @Override
		    public void onError(Call call, Exception e) {
		        if(mUploadDialog!=null&&mContext!=null){
		        	Util.toastMessage(mContext, e.toString());
		        }
		    }
		    @Override
		    public void onResponse(String response) {
		    	// If data is empty, the callback still receives this empty Comic.
		    	Comic mComic=new Comic();
		    	try{
		    		// With no context, the reply is dropped without calling the listener.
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
		    		// A missing data key throws and lands in the catch, which toasts and returns
		    		// without calling the listener.
		    		JSONArray mJSONArray=mJsonObject.getJSONArray("data");
					if(mJSONArray.length()>0){
						// Only the first entry is read; any further entries are ignored.
						JSONObject mObject=mJSONArray.getJSONObject(0);
						mComic.chapterid=mObject.getInt("chapterid");
						// The share link is the prefix with the chapter id appended: prefix p/ and
						// chapterid 42 give p/42.
						mComic.shareurl=mObject.getString("shareprefix")+mComic.chapterid;
						mComic.title=Util.bigToName(mObject.getString("title"), "标题");
						mComic.sharecontent=Util.bigToName(mObject.getString("sharecontent"), "心得");
						mComic.uid=mObject.getInt("uid");
						// The name comes from the local UserDao row for the login uid, not from
						// the uid in the reply.
						mComic.username=UserDao.getInstan(mContext).getUserByUserId(mLoginUid).mName;
						mComic.username=Util.bigToName(mComic.username, "用户");
						// The path joins fileprefix, uid, templateid, indexno and the file name
						// with separators: f/, 7, 3, 1 and c.jpg give f/7/3/1/c.jpg.
						mComic.smallfullcoverimg= mObject.getString("fileprefix") +mComic.uid+ File.separator+ mObject.getInt("templateid") + File.separator+ mObject.getInt("indexno") + File.separator+ mObject.getString("smallfullcoverimg");
					}
		    	}catch(Exception e){
		    		// Any parse failure, including a missing field, is toasted here, and the
		    		// listener is not called.
		    		Util.toastMessage(mContext, e.toString());
		    		return ;
		    	}
		    	// Reached for every reply except code 0, an unparsable reply or a missing context.
		    	mCustomFilter.zipUploadSuccess(mComic);
		    }
		    @Override
		    public void inProgress(float progress) {
		        // progress is a fraction, so 0.25 shows 25, and the cast drops any remainder.
		        if(mUploadDialog!=null){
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
	 * Nulling the field lets onError and inProgress see the dialog as gone after a cancel.
	 */
	private void dismissDialog(){
		if(mUploadDialog!=null){
			mUploadDialog.dismiss();
			mUploadDialog=null;
		}
	}
}
