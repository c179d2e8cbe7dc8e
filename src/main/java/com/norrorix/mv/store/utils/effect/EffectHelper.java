/*
 * Mixes the stored sound-effect clips into a recorded video with ffmpeg, takes a cover thumbnail
 * from the result, and then opens MediaUploadActivity. concatEffect loads the video record and the
 * effect list, then starts a ConcatThread(1) worker that builds and runs the mixing command. Each
 * worker reports its status through mHandler as arg1, where 0 means success. A successful mix
 * starts ConcatThread(2) for the cover, and a successful cover saves the cover path, marks the
 * video state and opens the upload screen. Any failure dismisses the dialog and shows an error
 * toast instead.
 */
package com.norrorix.mv.store.utils.effect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.media.MediaUploadActivity;
import com.norrorix.mv.store.bean.video.EffectInfo;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.db.video.EffectDao;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.exception.ExceptionOutPut;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.utils.video.VideoHighHelper;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 *          音效合成
 * **/
public class EffectHelper {

	/**
	 * Replaced by concatEffect before the worker starts; the worker only reads it.
	 */
	private ArrayList<EffectInfo> mEffectList=new ArrayList<EffectInfo>();

	/**
	 * Record for mVideoType, loaded in initData; ConcatThread dereferences it without a null
	 * check, so a record of that type must exist.
	 */
	private VideoInfo mVideoInfo;
	private Context mContext;
	/**
	 * Set to null after its first dismissal, so later concatSuccess calls skip it.
	 */
	private WaitDialog mWaitDialog;

	private final int mHANDLE_VIDEO=1;
	private final int mHANDLE_GETPHOTO=2;
	
	/**
	 * Used both to look up the video record and as the "videotype" extra for the upload screen.
	 */
	private final int mVideoType=1; //合成的视频类型为视频
	
	/**
	 * The cover file is saved under this base path; initData deletes any old copy, and it is
	 * published to DiyData only after the cover is saved.
	 */
	private String mCoverNamePath="/mnt/sdcard/9man/mcomics/recorder/temp/comicimg_bh";

	public EffectHelper(Context context) {
		mContext=context;
		mWaitDialog=new WaitDialog(mContext);
		mWaitDialog.setMessage(R.string.jm_concat_video_dialog_str);
		mWaitDialog.setCancelable(false);
	}

	/**
	 * Clears the stored cover name, so a failed run leaves no stale cover for the upload screen.
	 */
	private void initData() {
		mVideoInfo = VideoDao.getInstan(mContext).getVideoByType(mVideoType);  //获取到视频信息
		FileHelper.getIntance().createFolders("/mnt/sdcard/9man/mcomics/videos/"); //创建APP文件目录
		FileHelper.getIntance().deleteTemp(mCoverNamePath);
		DiyData.getIntance().insertStringData(mContext, "diy_covername", "");
	}
	
	public void concatEffect(){
		
		if(!UtilityAdapter.isInitialized()) UtilityAdapter.initFilterParser();

		// Must run before the worker starts, because the worker reads mVideoInfo.
		initData();

		mEffectList=EffectDao.getInstan(mContext).getEffectsList();
		ExceptionOutPut.getInstance().writeFFmpegLog("音效个数:"+mEffectList.size());
		
		new ConcatThread(1).start();
	}
	
	/**
	 * A Handler built with no Looper binds to the constructing thread's Looper, so EffectHelper
	 * must be created on a Looper thread, normally the UI thread, where these dialog and Activity
	 * calls run.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mHANDLE_VIDEO: //视频
				if(msg.arg1==0){
					new ConcatThread(2).start();
				}else{
					concatSuccess(1);
				}
				break;
			case mHANDLE_GETPHOTO: //封面图合成
				if(msg.arg1==0){
					DiyData.getIntance().insertStringData(mContext, "diy_covername", mCoverNamePath);
					// Sets transcode state 2 for this video type, meaning synthesis is in
					// progress.
					VideoDao.getInstan(mContext).updateTransCodeByType(2, mVideoInfo.mVideoType); //修改状态为合成视频中
					concatSuccess(0);
				}else{
					concatSuccess(1);
				}
				break;
			}
		}
	};
	
	/**
	 * Takes 0 to open the upload screen and any other value to show the error toast.
	 */
	private void concatSuccess(int utility){
		if(mWaitDialog!=null){
			mWaitDialog.dismiss();
			mWaitDialog=null;
		}
		
		if(utility==0){ //调用成功
			Intent intent=new Intent(mContext, MediaUploadActivity.class);
			intent.putExtra("videotype", mVideoType);
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			Util.toastMessage(mContext, R.string.jm_concat_video_error_str);
		}
	}
	
	/**
	 * Runs either the ffmpeg mix (type 1) or the cover extraction (type 2) off the UI thread.
	 */
	private class ConcatThread extends Thread{
		
		private int type;
		
		public ConcatThread(int type) {
			this.type=type;
		}
		
		@Override
		public void run() {
			switch (type) {
			case 1:  //合成视频
				// Stays 0 when no command runs, which counts as success.
				int utility=0;
				
				StringBuffer cmd=new StringBuffer();
				StringBuffer filterChain=new StringBuffer();
				StringBuffer mixInputs=new StringBuffer();
				// Next ffmpeg input index; index 0 is the video, so after the loop count equals
				// the number of amix inputs.
				int count=1;
				
				cmd.append(String.format("ffmpeg -i \"%s\"", mVideoInfo.mTempPath));
				
				// The video's own audio is downmixed to mono and boosted four times.
				filterChain.append("[0:a]aformat=channel_layouts=mono,volume=4[a0];");
				mixInputs.append("[a0]");
				for (int i = 0; i < mEffectList.size(); i++) {
					EffectInfo effectInfo = mEffectList.get(i);
					String effectPath = "/mnt/sdcard/9man/mcomics/effectsound/"+ effectInfo.filename;
					// File.length() is 0 for a missing file, so missing or empty clips are skipped
					// without using an input index.
					if (new File(effectPath).length() <= 0) {
						continue;
					}

					// Converts seconds to milliseconds: dytime 2.5 gives adelay=2500|2500. Any
					// value under 1 ms truncates to 0 and is raised to 1.
					int time = (int) (effectInfo.dytime * 1000);
					if (time == 0) {
						time = 1;
					}
					cmd.append(String.format(" -i \"%s\"", effectPath));
					filterChain.append(String.format("[%s:a]aformat=channel_layouts=mono,volume=1,adelay=%s|%s[a%s];", count, time, time, count));
					mixInputs.append(String.format("[a%s]", count));	
					
					count++;	
				}
				
				if (count>1) {
					// With two clips, count is 3, and the graph ends in
					// [a0][a1][a2]amix=inputs=3:duration=first, so the output lasts as long as the
					// video's audio; -y overwrites mVideoPath.
					cmd.append(String.format(" -acodec aac -vcodec h264 -y -strict -2 -filter_complex %s%samix=inputs=%s:duration=first -r 15 \"%s\"", filterChain.toString(), mixInputs.toString(), count, mVideoInfo.mVideoPath));
					utility = UtilityAdapter.FFmpegRun("", cmd.toString());
				}else{
					// With no usable clips, only a video re-encode runs, and it is skipped when
					// the temp path is the default 0.mp4 path.
					if(!mVideoInfo.mTempPath.endsWith("/mnt/sdcard/9man/mcomics/recorder/temp/videos/0.mp4")){
						cmd=new StringBuffer();
						cmd.append(String.format("ffmpeg -i \"%s\" -vcodec h264 -y -strict -2 -r 15 \"%s\"", mVideoInfo.mTempPath,mVideoInfo.mVideoPath));
						utility = UtilityAdapter.FFmpegRun("", cmd.toString());
					}
				}

				// Only failing commands are logged.
				if(utility!=0){
					ExceptionOutPut.getInstance().writeFFmpegLog(cmd.toString());
				}
							
				Message message = Message.obtain();
				message.arg1 = utility;
				message.what = mHANDLE_VIDEO;
				mHandler.sendMessage(message);
				break;
			case 2:  //获得封面图
				// Starts as failure; only a non-null thumbnail that saves without an exception
				// sets it to 0.
				int uty=1;
				Bitmap mBitmap = VideoHighHelper.getInstant().getVideoThumbnail(mVideoInfo.mVideoPath);
				if(mBitmap!=null){
					try {
						// Directory plus name here matches mCoverNamePath.
						PhotoFileCopyUtils.getIntance().savePicInLocal(mBitmap, "/mnt/sdcard/9man/mcomics/recorder/temp/", "comicimg_bh",2);
						uty=0;
					} catch (Exception e) {
					}
				}
				
				Message msg = Message.obtain();
				msg.arg1 = uty;
				msg.what = mHANDLE_GETPHOTO;
				mHandler.sendMessage(msg); //重新发送handle
				break;
			}
			super.run();
		}
	}


}
