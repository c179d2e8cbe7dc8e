/*
 * Handles the bottom button of the high-level DIY upload screen, building on MediaUploadActivity's
 * shared fields. While the "isuploadsuccess" flag is false, a click that passes handleNextBtton
 * picks template 13 or 14 and fetches the next index number if it is unknown. UpLoadThread then
 * prepares the package off the main thread: style files, renamed images, cover, music, and finally
 * diy0.zip. mHandler receives the result string and starts UploadHelper when it is empty. Once
 * mIsPrepared is set, later clicks skip preparation and go straight to UploadHelper.
 */
package com.norrorix.mv.store.a.diy.media;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.utils.upload.UploadHelper;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyHighUploadActivity extends MediaUploadActivity implements OnClickListener {
	
	/**
	 * -1 means not fetched yet; once set, later clicks skip the index request.
	 */
	private int mIndexNo = -1; //当前模板索引

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if(id == R.id.bottom_view) {
			// After a successful upload, the same button just leaves the screen.
			if (!DiyData.getIntance().getBoolean(this, "isuploadsuccess", false)) {
				if(handleNextBtton()) {
					initData();
				}
				return;
			}
			onBackPressed();
		}else {
			super.onClick(v);
		}
	}

	private void initData() {
		// A fresh dialog per attempt; it is either passed to UploadHelper or dismissed when
		// preparation fails.
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_check_template_info_dialog_str);
		mWaitDialog.setCancelable(false);
		if(!mIsPrepared) {
			int hvflag = DiyData.getIntance().getIntegerData(this, "hvflag", 0);
			// hvflag 1 selects template 14 and any other value selects 13; the choice is only made
			// before preparation.
			if(hvflag ==1) {
				mTemplateId = 14;
			}else {
				mTemplateId = 13;
			}
			//先去判断当前的indexno是否已经获取 来确定之后的相关操作
			if (mIndexNo != -1) {
				new UpLoadThread().start();
			} else {	
				getIndexNo();
			}
		}else {
			new UploadHelper(mPhotoList, mVideoList, mNext_buttonF,mWaitDialog).getInterface(this, mMusicInfo, mMusicMd5,
					mLoginUid, mTemplateId, mIndexNo, mVideoType);
		}
	}

	private void getIndexNo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(mLoginUid));
		map.put("templateid", String.valueOf(mTemplateId));
		// Asks the server for the last index number used for this user and template.
		OkHttpUtils.get().url("http://api.example:8080/server/api/TemplateAction_getTemplateIndexno").tag(TAG).params(map).build().execute(new StringCallback() {

			@Override
			public void onError(Call arg0, Exception arg1) {
				// Callbacks arriving after the activity is finishing are ignored.
				if(DiyHighUploadActivity.this == null || isFinishing()) {
					return;
				}
				if(mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				Util.toastMessage(DiyHighUploadActivity.this, R.string.jm_net_is_not_connect_str);
			}

			@Override
			public void onResponse(String response) {
				try{			
					if(DiyHighUploadActivity.this == null || isFinishing()) {
						return;
					}
					JSONObject mainobject = new JSONObject(response);
					JSONArray array = mainobject.getJSONArray("data");
					// An empty array starts numbering at 1; otherwise the first element's indexno
					// plus one is used, so 7 gives 8.
					if(array.length() == 0) {
						mIndexNo = 1;
					}else {
						JSONObject object = array.getJSONObject(0);
						mIndexNo = object.getInt("indexno") + 1;
					}
					// Preparation starts only once the index is known, because createDir builds
					// the folder path from it.
					new UpLoadThread().start();
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}

	/**
	 * Does the file work away from the main thread and hands its result string to mHandler as what
	 * = 1.
	 */
	private class UpLoadThread extends Thread{
		@Override
		public void run() {
			mServer_Path = DiyHelper.getIntance().createDir(mLoginUid, mTemplateId, mIndexNo);
			FileHelper.getIntance().deleteTemp(mServer_Path);
			mPhotoList = PhotoDao.getInstan(DiyHighUploadActivity.this).getUploadPhotoList(DiyHighUploadActivity.this, mLoginUid, 2);
			handleVideo();
			Message msg = new Message();
			msg.obj = initDatas();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns "" on success or a message that is shown as a toast, stopping at the first failed
	 * step; mZipList is cleared so each retry starts a fresh list.
	 */
	private String initDatas() {
		mMusicMd5 = "";
		mZipList.clear();
		int imgSize = mPhotoList.size();
		if(imgSize == 0) {
			return "上传图片未生成,请重试";
		}
		ArrayList<String> soList = new ArrayList<>();
		// Each style file is rewritten into the server folder by changprecess and then queued for
		// the zip.
		soList= DiyHelper.getIntance().getlocialFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/");
		for(int i = 0 ; i < soList.size(); i++){
			if(!changprecess("/mnt/sdcard/9man/mcomics/recorder/temp/style/" + soList.get(i), mServer_Path + soList.get(i))){
				return "progresstimer = 1 修改失败";
			}
            mZipList.add(mServer_Path + soList.get(i));
		}
		
		//移动照片并修改md5的值
		
		if(!DiyHelper.getIntance().replaceImageName(mServer_Path,mLoginUid+"")){
			return "MD5路径生成失败";
		}
		
		//添加封面
		String strcoverpath = DiyData.getIntance().getStringData(this, "diy_covername", "");
		// The cover is added only when a cover path is stored; an empty copy counts as a failure.
		if (strcoverpath.length() != 0) {
			String _scoverpath = mServer_Path + "comicimg_bh";
            FileHelper.getIntance().copyFile(strcoverpath, _scoverpath);
			if (new File(_scoverpath).length() == 0) {
				return "封面图片生成失败";
			}
			mZipList.add(_scoverpath);
		}
		
		//添加音乐
		mMusicInfo = MusicDao.getInstan(this).getMusicInfo();
		if(mMusicInfo.ishasmusic == 1) {
			// Source 0 copies the local track into the music folder and takes the returned name;
			// source 1 takes the name by stripping the folder prefix from the path.
			if(mMusicInfo.islocaloronline == 0) {
				if(new File(mMusicInfo.secondpath).length() == 0) {
					return "TEMP_MP3文件不存在";
				}
				mMusicMd5 = PhotoFileCopyUtils.getIntance().fileCopy(mMusicInfo.secondpath, "/mnt/sdcard/9man/mcomics/musicfiles/", 4);
			}else if(mMusicInfo.islocaloronline == 1){
				mMusicMd5 = mMusicInfo.secondpath.replace("/mnt/sdcard/9man/mcomics/musicfiles/", "");
			}	
			if (mMusicMd5 == null || mMusicMd5.length() == 0) {
				return "musicmd5 IS NULL";
			}
			// The music entry is a file that points at "musicfiles/" plus the name, and it is
			// zipped only if it was written with content.
			String musicSo = mServer_Path+"modifysoundarray.so";
			DiyHelper.getIntance().writeMusicSoFile(musicSo, "musicfiles/"+mMusicMd5);
			if(new File(musicSo).length() > 0  && mMusicMd5.length() > 0) {
				mZipList.add(musicSo);
			}
		}
		try {
			// Every queued file is added to diy0.zip by its parent folder and name; any exception
			// becomes the returned error text.
			ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(mServer_Path + "diy0" + ".zip"));
			File file = null;
			for(int i = 0; i < mZipList.size(); i++){
				file = new File(mZipList.get(i));
	            DiyHelper.getIntance().ZipFiles(file.getParent() + File.separator, file.getName(), outZip);
			}
			outZip.finish();
			outZip.close();
		}catch(Exception e) {
			return e.toString();
		}
		// Set only after the zip is complete, so later clicks go straight to uploading.
		mIsPrepared = true;
		return "";
	}

	/**
	 * 根据ac中是否含有type为41的元素设置progresstimer
	 * @param filePath so文件路径
	 * @param savePath 保存路径
	 * @return 是否替换成功
	 */
	private boolean changprecess(String filePath ,String savePath){
		// Adds a progresstimer to every "datas" item that has a non-empty "ac", leaves other items
		// as they are, and writes nothing if the JSON fails to parse.
		String content = FileStorageSD.readSDcardFile(filePath);
		try {
			JSONObject jsb = new JSONObject(content);
			JSONArray mArray = jsb.getJSONArray("datas");
			for(int n = 0 ; n < mArray.length() ;n ++){
				JSONObject item = mArray.getJSONObject(n);
				String ac = "";
				try{
					ac = item.getString("ac");
				}catch (Exception e){
					ac = "";
				}
				if(ac.length() > 0){
					String progresstimer = getprogresstimer(ac);
					item.put("progresstimer", progresstimer);
				}
			}
			content=jsb.toString();
		} catch (JSONException e) {
			return false;
		}
		FileStorageSD.saveFileString(savePath, content);
		return true;
	}
	
	public String getprogresstimer(String ac){
        String richang_progresstimer = "0";
        
        // Gives "1" when ac contains type 41 followed by a comma in any of three quoting styles;
        // "\"type\":41," matches, while "\"type\":410" or a trailing "\"type\":41}" gives "0".
        if(!(ac.indexOf("type:41,")<0&&ac.indexOf("\"type\":41,")<0&&ac.indexOf("'type':41,")<0)){
        	richang_progresstimer = "1";
        }
        
		return richang_progresstimer;
	}

	/**
	 * Created with the activity, so it handles messages on the main thread, where the dialog and
	 * toast can be used.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				String errMsg = (String) msg.obj;
				// A non-empty string is a preparation error; an empty one starts the upload with
				// the prepared lists, music and index.
				if (errMsg.length() != 0) {
					if(mWaitDialog != null) {
						mWaitDialog.dismiss();
						mWaitDialog = null;
					}
					Util.toastMessage(DiyHighUploadActivity.this, errMsg);
				} else {
					new UploadHelper(mPhotoList, mVideoList, mNext_buttonF, mWaitDialog).getInterface(DiyHighUploadActivity.this, mMusicInfo, mMusicMd5, mLoginUid, mTemplateId, mIndexNo, mVideoType);
				}
				break;
			}
		}
	};

}
