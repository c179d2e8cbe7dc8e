package com.norrorix.mv.store.utils.display;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.FastClickUtil;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.recorder.RecorderUtils;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.cocos2dx.lib.Cocos2dxRecorder;
import org.cocos2dx.lib.Cocos2dxSound;

public class RecorderHelper implements View.OnClickListener{

	private Activity activity;
	private MusicInfo info;
	private View view;
	private Button start_btn,stop_btn,save_btn,listen_btn,stoplisten_btn,rstart_btn;
	private RecorderUtils recorderUtils;
	private Cocos2dxMusic cocos2dxMusic;
	private Cocos2dxSound cocos2dxSound;
	public  static RecorderHelper intance=null;
	private String mp3 = "";
	private WaitDialog waitDialog;
	private Cocos2dxRecorder cocos2dxRecorder;
	/**
	 * Message 4 shows the finished-recording buttons (save, listen, re-record); message 5 clears
	 * both recorder flags and returns to the start-only state. The buttons are null until init()
	 * runs.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				start_btn.setVisibility(View.GONE);
				stop_btn.setVisibility(View.GONE);
				save_btn.setVisibility(View.VISIBLE);
				listen_btn.setVisibility(View.VISIBLE);
				stoplisten_btn.setVisibility(View.GONE);
				rstart_btn.setVisibility(View.VISIBLE);
				break;

			case 5:
				DiyData.getIntance().insertBooleanData(activity, "isrecordercomplete", false);
				DiyData.getIntance().insertBooleanData(activity, "isrecorderok", false);
				start_btn.setVisibility(View.VISIBLE);
				stop_btn.setVisibility(View.GONE);
				save_btn.setVisibility(View.GONE);
				listen_btn.setVisibility(View.GONE);
				stoplisten_btn.setVisibility(View.GONE);
				rstart_btn.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Only the first call builds the instance. Later calls return it and ignore their activity,
	 * view and mp3 arguments.
	 */
	public static RecorderHelper getIntance(Activity activity,View view,String mp3){
		if (intance == null) {
			intance = new RecorderHelper(activity,view,mp3);
		}
		return intance;
	}

	public RecorderHelper(Activity activity,View view,String mp3){
		this.activity = activity;
		this.view = view;
		this.mp3 = mp3;
		// The music info is read once here. An empty secondpath selects Cocos2dxRecorder; a
		// non-empty one selects RecorderUtils with that file.
		info = MusicDao.getInstan(activity).getMusicInfo();
		recorderUtils = new RecorderUtils(activity, handler,mp3);
		cocos2dxMusic = new Cocos2dxMusic(activity);
		cocos2dxSound = new Cocos2dxSound(activity);
		cocos2dxRecorder = new Cocos2dxRecorder(activity);
	}

	public void init(){
		RelativeLayout recorder_view = (RelativeLayout)view.findViewById(R.id.recorder_view);
		recorder_view.setVisibility(View.VISIBLE);
		start_btn = (Button)view.findViewById(R.id.start_btn);
		stop_btn = (Button)view.findViewById(R.id.stop_btn);
		save_btn = (Button)view.findViewById(R.id.save_btn);
		listen_btn = (Button)view.findViewById(R.id.listen_btn);
		stoplisten_btn = (Button)view.findViewById(R.id.stoplisten_btn);
		rstart_btn = (Button)view.findViewById(R.id.rstart_btn);
		this.addEventListener();
	}

	private void addEventListener(){
		start_btn.setOnClickListener(this);
		stop_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		listen_btn.setOnClickListener(this);
		stoplisten_btn.setOnClickListener(this);
		rstart_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		if(FastClickUtil.isFastDoubleClick()){
			return;
		}
		switch (arg0.getId()) {
		case R.id.start_btn://开始
		case R.id.rstart_btn://重录
			// Both flags are cleared first, so an interrupted attempt never reads as a complete
			// recording.
			DiyData.getIntance().insertBooleanData(activity, "isrecorderok", false);
			DiyData.getIntance().insertBooleanData(activity, "isrecordercomplete", false);
			deleteTemp();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}

			File saveFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/"+mp3);
			File tempRecorderFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/hasrecordertemp.mp3");
			// File.length() is 0 for a missing file, so the length checks below also serve as
			// existence checks.
			if (info.secondpath.length() > 0) {
				try {
					// An earlier recording is copied aside within musics1 and then deleted, so a
					// new take starts from no output file.
					if (saveFile.length() > 0) {//存在
						if (tempRecorderFile.length()>0) {
							tempRecorderFile.delete();
						}
						PhotoFileCopyUtils fileCopyUtils = new PhotoFileCopyUtils();
						fileCopyUtils.fileCopy("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/"+mp3
								, "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/", 7);

						saveFile.delete();
					}
					// For an online song, the file must already be downloaded. This early return
					// comes after the flags and old recording were already cleared, and leaves the
					// buttons unchanged.
					if(info.islocaloronline==1){//网络
						File onlineFile = new File(info.secondpath);
						if (onlineFile.length() == 0) {
							Util.toastMessage(activity, "网络歌曲还未下载完成,暂时不能录音!");
							return;
						}
					}
					start_btn.setVisibility(View.GONE);
					stop_btn.setVisibility(View.VISIBLE);
					save_btn.setVisibility(View.GONE);
					listen_btn.setVisibility(View.GONE);
					stoplisten_btn.setVisibility(View.GONE);
					rstart_btn.setVisibility(View.GONE);
					recorderUtils.start(info.secondpath);
				} catch (Exception e) {
					Util.toastMessage(activity, "录音失败!");
				}
			} else {
				start_btn.setVisibility(View.GONE);
				stop_btn.setVisibility(View.VISIBLE);
				save_btn.setVisibility(View.GONE);
				listen_btn.setVisibility(View.GONE);
				stoplisten_btn.setVisibility(View.GONE);
				rstart_btn.setVisibility(View.GONE);
				cocos2dxRecorder.startRecorder(mp3);
			}
			break;
		case R.id.stop_btn://结束
			DiyData.getIntance().insertBooleanData(activity, "isrecordercomplete", false);
			// Only the Cocos2dxRecorder path switches the buttons here; the RecorderUtils path
			// leaves them to its own stop.
			if (info.secondpath.length() == 0) {
				start_btn.setVisibility(View.GONE);
				stop_btn.setVisibility(View.GONE);
				save_btn.setVisibility(View.VISIBLE);
				listen_btn.setVisibility(View.VISIBLE);
				stoplisten_btn.setVisibility(View.GONE);
				rstart_btn.setVisibility(View.VISIBLE);
				cocos2dxRecorder.stopRecorder();
			} else {
				recorderUtils.stop();
			}
			break;
		case R.id.save_btn://保存
			waitDialog = new WaitDialog(activity);
			waitDialog.setMessage("正在保存录音文件中...");
			new SaveAsyncTask().execute("");
			break;
		case R.id.listen_btn://试听
			File tempFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/"+mp3);
			if (tempFile.length() > 0) {
				// The renderer, music and effects are paused so only the recording is heard.
				// stoplisten_btn resumes them.
				Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnPause();
				cocos2dxMusic.pauseBackgroundMusic();
				cocos2dxSound.pauseAllEffects();
				mediaPlayer = createNetMp3("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/"+mp3);
				start_btn.setVisibility(View.GONE);
				stop_btn.setVisibility(View.GONE);
				save_btn.setVisibility(View.VISIBLE);
				listen_btn.setVisibility(View.GONE);
				stoplisten_btn.setVisibility(View.VISIBLE);
				rstart_btn.setVisibility(View.VISIBLE);
			} else {
				Util.toastMessage(activity, "录音失败!");
			}
			break;
		case R.id.stoplisten_btn://停止试听
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
			cocos2dxMusic.resumeBackgroundMusic();
			cocos2dxSound.resumeAllEffects();
			start_btn.setVisibility(View.GONE);
			stop_btn.setVisibility(View.GONE);
			save_btn.setVisibility(View.VISIBLE);
			listen_btn.setVisibility(View.VISIBLE);
			stoplisten_btn.setVisibility(View.GONE);
			rstart_btn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	class SaveAsyncTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean saveSuccess = false;
			File outputFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/"+mp3);
			// An output file of 108 bytes or fewer counts as a failed recording.
			if (outputFile.length() > 108) {
				DiyHelper.getIntance().writeMusicSoFile("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so","recorder/temp/musics1/"+mp3);
				DiyData.getIntance().insertBooleanData(activity, "isrecordercomplete", true);
				// After this update secondpath is non-empty, so the next start uses RecorderUtils
				// with the saved recording as its source.
				info.islocaloronline = 0;
				info.ishasmusic = 1;
				info.secondpath = "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/"+mp3;
				MusicDao.getInstan(activity).updateRecorder(info);
				// Temporary files are removed only after the database update.
				deleteTemp();
				saveSuccess = true;
			} else {
				DiyData.getIntance().insertBooleanData(activity, "isrecordercomplete", false);
			}
			return saveSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			// Resumes playback even if listening never paused it.
			Cocos2dxGLSurfaceView.mCocos2dxRenderer.handleOnResume();
			cocos2dxMusic.resumeBackgroundMusic();
			cocos2dxSound.resumeAllEffects();
			Util.toastMessage(activity, result ? "录音文件保存成功" : "录音失败或文件保存出错");
			super.onPostExecute(result);
		}
	}

	public static  MediaPlayer  mediaPlayer;
	/**
	 * Any previous shared player is stopped and released first. On any error the new player is
	 * still returned, unstarted.
	 */
	public MediaPlayer createNetMp3(String netUrl){
		if (mediaPlayer!=null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		MediaPlayer mp = new MediaPlayer();
		try{
			mp.setDataSource(netUrl);
			mp.prepare();
			mp.start();
		}catch(Exception e){

		}
		return mp;
	}

	/**
	 * Only recordertemp.mp3 and decodetemp.mp3 are removed; the saved recording and
	 * hasrecordertemp.mp3 stay.
	 */
	public void deleteTemp(){
		File recordertempFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/recordertemp.mp3");
		if (recordertempFile.length()>0) {
			recordertempFile.delete();
		}

		File recordertemp2File = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/decodetemp.mp3");
		if (recordertemp2File.length()>0) {
			recordertemp2File.delete();
		}
	}
}
