/*
 * Records a voice clip from the microphone, saves it under its content hash, and lets the user
 * play it back, pause, stop or clear it, while a list shows the images of the selected scene
 * group. Four panels (before, recording, recorded, playing) are swapped by clearView, and a
 * one-second Timer feeds the shared hour/minute/second counters to the Handler, which draws the
 * elapsed time on the main thread. A finished recording goes to a temporary .amr file, is copied
 * to a file named by its MD5 plus ".mp3", and that name is stored through JsonDataUtil so a later
 * visit opens on the recorded panel. Back-press and clear both decide whether the saved file and
 * its stored name survive.
 */
package com.norrorix.mv.store.a.diy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.WebUrlActivity;
import com.norrorix.mv.store.adapter.diy.VoiceRecordImageAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.file.FileMD5;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

//语音录制页
@SuppressLint("NewApi")
public class VoiceRecordActivity extends Activity implements View.OnClickListener{

	//当前实例
	private static VoiceRecordActivity mIntance;
	//返回键
	private RelativeLayout mBack_View;
	//帮助键
	private RelativeLayout mHelp_View;
	//标题栏
	private TextView mTitle_Text;
	//开始按钮
	private Button mStart_Btn;
	//开始时试听暂停
	private Button mListenPause_Btn;
	//开始时停止按钮
	private Button mStopTran_Btn;
	//录制完停止按钮
	private Button mStopListen_Btn;
	//录制完试听按钮
	private Button mListen_Btn;
	//清除录音按钮
	private Button clear_btn;
	//蹦字开始录制的时间和试听的时间
	private TextView mGoingTime_Text,mListenTime_Text;
	//录制中的红心图片
	private ImageView mRedCircle_Img;
	//录制前视图
	private LinearLayout mBefore_View;
	//正在录制中的视图
	private LinearLayout mGoing_View;
	//录制完视图
	private LinearLayout mAfter_View;
	//试听中视图
	private LinearLayout mListen_View;
	//显示每幅对应的MV效果图的视图
	private RecyclerView mRecycler_View;
	/**
	 * Extension of the temporary file the recorder writes to before it is copied under its hash
	 * name.
	 */
	private final String SUFFIX=".amr";
	private AnimationDrawable mAnimationDrawable;
	/**
	 * Name of the most recently saved recording, built in saveVoiceToLocal as hash plus ".mp3".
	 */
	private String MD5="";
	/**
	 * Name returned by JsonDataUtil at start-up; showUI treats a value ending in ".mp3" as an
	 * existing recording.
	 */
	private String BFMD5="";//本地文件的音频md5
	/**
	 * True only between a pause and the next resume in pauseListenTranscribe, which uses it to
	 * toggle.
	 */
	private boolean mInPause=false;
	private MediaRecorder mMediaRecorder;
	private MediaPlayer mPlayer;
	/**
	 * Saved recording used for playback and deletion; null until one is loaded in showUI or saved
	 * in saveVoiceToLocal.
	 */
	private File mFilePath;
	//录制音频的存储目录
	private File mRecAudioPath;
	/**
	 * Temporary recorder output, deleted once saveVoiceToLocal finishes or stopping the recorder
	 * fails.
	 */
	private File mRecAudioFile;
	//录制音频的开始时间
	private int mHour=0,mMinute=0,mSecond=0;
	/**
	 * Message codes that tell the Handler which time label to update; setTimer passes one of them
	 * to each tick.
	 */
	private final int TRANSCRIBE=1;
	private final int LISTENTYPE=2;
	
	private JSONArray mSenceArray;
    /**
     * Request code matched in onRequestPermissionsResult for the microphone permission request.
     */
    private final int CODE_FOR_RECORD_AUDIO = 3;
	/**
	 * Handled by the Handler with no action.
	 */
	private final int UPDATA_IMG=4;
	
	/**
	 * Returns the live instance, set in getIntentDate and reset to null in onDestroy, so it is
	 * null before creation and after destruction.
	 */
	public static VoiceRecordActivity getIntance()
	{
		return mIntance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_record);
		getIntentDate();
		initUI();
		addEventListener();
		// Data and the starting panel are loaded on every creation: onSaveInstanceState adds
		// nothing to restore.
		if (this!=null) {
			getDatas();
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    	MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    	MobclickAgent.onPause(this);

    }

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Recorder and player are released here so an exit during recording or playback leaves no
		// native media resources held.
		if (timer!=null) {
			timer.cancel();
		}
		if (mMediaRecorder!=null) {
			mMediaRecorder.release();
			mMediaRecorder=null;
		}
		if (mPlayer!=null) {
			mPlayer.release();
			mPlayer=null;
		}
		mIntance=null;
	}
	
	//java虚拟机回收后再次进入做恢复操作
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void getIntentDate() {
		mIntance=this;
		// Mode 1 is used here for reading the stored name, while the other calls in this class use
		// mode 2 with a new name or an empty string to clear it.
		BFMD5 = JsonDataUtil.getIntance().jsonGetOrSetVoiceMD5(this, 1, BFMD5);
		mFilePath=null;
		mRecAudioPath=new File(DiyInfo.getmVoicePath(this));
		// mkdir creates only the last directory level, so this succeeds only if the parent of the
		// voice path already exists.
		if(!mRecAudioPath.exists()){
			mRecAudioPath.mkdir();
		}
	}
	
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mHelp_View = (RelativeLayout) findViewById(R.id.help_view);
		mHelp_View.setVisibility(View.VISIBLE);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_record_current_group_str);
		mStart_Btn=(Button) findViewById(R.id.start_btn);
		mListenPause_Btn = (Button) findViewById(R.id.listenpause_btn);
		mStopTran_Btn = (Button) findViewById(R.id.stoptran_btn);
		mStopListen_Btn = (Button) findViewById(R.id.stoplisten_btn);
		mListen_Btn = (Button) findViewById(R.id.listen_btn);
		mGoingTime_Text = (TextView) findViewById(R.id.goingtime_text);
		mListenTime_Text = (TextView) findViewById(R.id.listentime_text);
		mRedCircle_Img = (ImageView) findViewById(R.id.redcircle_img);
		mBefore_View = (LinearLayout) findViewById(R.id.before_view);
		mGoing_View = (LinearLayout) findViewById(R.id.going_view);
		mAfter_View = (LinearLayout) findViewById(R.id.after_view);
		mListen_View = (LinearLayout) findViewById(R.id.listen_view);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		clear_btn = (Button) findViewById(R.id.clear_btn);
		mAnimationDrawable=(AnimationDrawable) mRedCircle_Img.getDrawable();
	}
	
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mStart_Btn.setOnClickListener(this);
		mListenPause_Btn.setOnClickListener(this);
		mStopTran_Btn.setOnClickListener(this);
		mStopListen_Btn.setOnClickListener(this);
		mListen_Btn.setOnClickListener(this);
		mHelp_View.setOnClickListener(this);
		clear_btn.setOnClickListener(this);
	}
	
	private void getDatas() {
		mSenceArray = JsonDataUtil.getIntance().jsonGetSenceArray(DiyInfo.getmGroupIndex(this));
		showUI();
	}
	
	private void showUI() {
		// A stored name such as "<hash>.mp3" rebuilds mFilePath and opens the recorded panel;
		// null, an empty string or any other name opens the start panel.
		if (BFMD5!=null && BFMD5.trim().endsWith(".mp3")) {
			mFilePath =new File(DiyInfo.getmVoicePath(this)+BFMD5);
			clearView(3);
		}else {
			clearView(1);
		}
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
		mRecycler_View.setAdapter(new VoiceRecordImageAdapter(this, mSenceArray));
		mRecycler_View.setVisibility(View.VISIBLE);
	}
	
	Timer timer;
	/**
	 * Each call starts a fresh Timer and overwrites the timer field, so callers cancel the
	 * previous one first; the first tick arrives after one second, then one per second.
	 */
	private void setTimer(final int what) {
    	TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
            	// Seconds carry into minutes and minutes into hours; e.g. 0:59:59 becomes 1:00:00
            	// on the next tick.
            	mSecond++;
        		if (mSecond>=60)
        		{
        			mSecond=0;
        			mMinute++;
        			if (mMinute>=60)
        			{
        				mMinute=0;
        				mHour++;
        			}
        		}
        		// TimerTask runs on a background thread, so the UI update is handed to the Handler
        		// instead of touching views here.
        		handler.sendEmptyMessage(what);
            }
        };  
        timer = new Timer();  
        timer.schedule(timerTask,1000,1000); 
    }
    
    /**
     * Created with no Looper argument while the activity is being constructed, so messages are
     * handled on the main thread.
     */
    Handler handler=new Handler()
    {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==TRANSCRIBE)
			{
				mRedCircle_Img.setVisibility(View.VISIBLE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
				// Each part below 10 gets a leading zero: hour 0, minute 1, second 5 show as "
				// 00:01:05".
				mGoingTime_Text.setText(" "+(mHour>=10?mHour:"0"+mHour)+":"+(mMinute>=10?mMinute:"0"+mMinute)+":"+(mSecond>=10?mSecond:"0"+mSecond));
			}else if(msg.what==LISTENTYPE)
			{
				mListenTime_Text.setText(" "+(mHour>=10?mHour:"0"+mHour)+":"+(mMinute>=10?mMinute:"0"+mMinute)+":"+(mSecond>=10?mSecond:"0"+mSecond));
			}else if(msg.what==UPDATA_IMG){
			}
		}
    	
    };
	
    private void startTranscribe()
    {
    	//开启声音监听
    	setTimer(TRANSCRIBE);
		try 
		{
			mMediaRecorder=new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try 
			{
				// If the temp file cannot be created, mRecAudioFile stays as before and the next
				// line may throw, which the NullPointerException handler turns into
				// failTranscribe.
				mRecAudioFile = File.createTempFile("MD5", SUFFIX,mRecAudioPath);
			} 
			catch (Exception e) 
			{
				Util.toastMessage(this,e.toString());
			}
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		}catch (IOException e){
			e.printStackTrace();
			failTranscribe();
		}catch (IllegalStateException e){
			e.printStackTrace();
			failTranscribe();
		}catch (NullPointerException e){
			e.printStackTrace();
			failTranscribe();
		}catch (RuntimeException e){
			e.printStackTrace();
			failTranscribe();
		}
	
    }

    /**
     * Undoes a failed start: stops the clock, releases any half-built recorder, zeros the counters
     * and returns to the start panel.
     */
    private void failTranscribe()
    {
		if (timer!=null) {
			timer.cancel();
		}
		if (mMediaRecorder!=null) {
			mMediaRecorder.release();
			mMediaRecorder=null;
		}
		clearTimer();
		clearView(1);
    }
	
    private void stopTranscribe()
    {
    	mRedCircle_Img.setVisibility(View.GONE);
    	if (mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		if (timer!=null) {
			timer.cancel();
		}
    	// Both must be set for a real recording in progress; otherwise only the clock and
    	// animation are stopped.
    	if (mRecAudioFile!=null && mMediaRecorder!=null) {
    		mRedCircle_Img.setVisibility(View.VISIBLE);
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
				// e.g. when stopped right after start; the unusable temp file is then removed and
				// nothing is saved.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				mMediaRecorder.release();
				mMediaRecorder=null;
				mRecAudioFile.delete();
				return;
			}
			mMediaRecorder.release();
			mMediaRecorder=null;
			saveVoiceToLocal();
		}
    }
    
    private void startListenTranscribe(String path)
    { 
    	// Any earlier player is stopped and released first so only one MediaPlayer exists at a
    	// time.
    	if (mPlayer!=null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer=null;
		}
    	mInPause=false;
    	mListenPause_Btn.setText(R.string.jm_pause_str);
    	mPlayer = new MediaPlayer();
    	try {  
    		// The elapsed-time counters are not reset here; callers run clearTimer before playback
    		// starts.
    		setTimer(LISTENTYPE);
            mPlayer.setDataSource(path);  
            mPlayer.prepare();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On natural end of playback, the clock is stopped, zeroed and the recorded
					// panel is shown again.
					if (timer!=null) {
						timer.cancel();
						clearTimer();
						clearView(3);
					}
				}
			});
            mPlayer.start();  
        } catch (Exception e) 
        { //设置数据源和准备取音频失败都会引发异常
        	// prepare or setDataSource failures are reported and followed by the dialog leading to
        	// app settings.
        	Util.toastMessage(this,e.toString());
        	goToSetVoicePermission();
        }
    }
    
    private void pauseListenTranscribe()
    {
    	if (mInPause) {
    		if (mPlayer!=null) {
				// Resuming starts a new timer that continues from the current counters, since they
				// were not cleared on pause.
				setTimer(LISTENTYPE);
            	mPlayer.start();  
        		mInPause=false;
        		mListenPause_Btn.setText(R.string.jm_pause_str);
			}			
		} else{
			if (mPlayer.isPlaying()) {
				// Pausing cancels the clock so the shown time stays at the pause point.
				timer.cancel();
				mPlayer.pause();
				mInPause=true;
				mListenPause_Btn.setText(R.string.jm_continue_str);
			}			
		}
    }
    
    private void stopListenTranscribe()
    {
		if (mPlayer!=null) {//先按了试听开始然后按了退出，这里防止出现空指针错误
			// Release happens only while playing; a player that has finished or is paused is kept
			// until the next startListenTranscribe or onDestroy.
			if (mPlayer.isPlaying()) {
				timer.cancel();
				mPlayer.stop();
				mPlayer.release();
				mPlayer=null;
			}
		}
    }
    
    private void deleteTranscribe()
    {
		// Deletes only the saved hash-named file; the stored name is cleared separately by the
		// callers.
		if (mFilePath!=null && mFilePath.exists()) {
			mFilePath.delete();
		}
		mFilePath=null;
    }
    
    private void clearTimer() {
		mHour=0;mSecond=0;mMinute=0;
		mGoingTime_Text.setText(R.string.jm_time_str);
		mListenTime_Text.setText(R.string.jm_time_str);
	}
	
	/**
	 * 1 shows the start panel, 2 recording, 3 recorded, 4 playing; any other value leaves all four
	 * hidden.
	 */
	private void clearView(int what) {
		mBefore_View.setVisibility(View.GONE);
		mGoing_View.setVisibility(View.GONE);
		mAfter_View.setVisibility(View.GONE);
		mListen_View.setVisibility(View.GONE);
		switch(what){
		case 1:
			mBefore_View.setVisibility(View.VISIBLE);
			break;
		case 2:
			mGoing_View.setVisibility(View.VISIBLE);
			break;
		case 3:
			mAfter_View.setVisibility(View.VISIBLE);
			break;
		case 4:
			mListen_View.setVisibility(View.VISIBLE);
			break;
		}
	}
    
	@Override
	public void onClick(View v) {
		// Util.isFastDoubleClick filters rapid repeated taps so one press does not start or stop
		// twice.
		if(!Util.isFastDoubleClick())
		{
			switch(v.getId())
			{				
				case R.id.back_view:
					onBackPressed();
					break;
					
				case R.id.help_view:
					WebUrlActivity.Goto(this, R.string.jm_help_str, "http://help.example:8889/startly.html");
					break;
					
				case R.id.start_btn:
	                // With permission the recording panel is shown and counters zeroed before
	                // recording starts; otherwise the request result continues the same steps in
	                // onRequestPermissionsResult.
	                if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
	                	clearView(2);
	                	clearTimer();
	    				startTranscribe();
	                } else {
	                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
	                            CODE_FOR_RECORD_AUDIO);
	                }
	                break;
				case R.id.listenpause_btn:
					pauseListenTranscribe();
					break;
					
				case R.id.stoptran_btn:
					// The recorded panel is shown before stopTranscribe, so it stays visible even
					// when stopping fails and no file is saved.
					clearTimer();
					clearView(3);
					stopTranscribe();
					break;
					
				case R.id.stoplisten_btn:
					clearTimer();
					stopListenTranscribe();
					clearView(3);
					break;
					
				case R.id.clear_btn:
					clearView(1);
					deleteTranscribe();
					// Mode 2 with an empty string clears the stored name, so the next visit opens
					// on the start panel.
					JsonDataUtil.getIntance().jsonGetOrSetVoiceMD5(this, 2, "");
					mStart_Btn.setText("重新录制");
					break;
					
				case R.id.listen_btn:
					// A file of 1024 bytes or less is treated as unusable: the recording and its
					// stored name are dropped and the permission dialog is shown.
					if (mFilePath!=null && mFilePath.exists() && mFilePath.length()>1024){
						clearView(4);
						startListenTranscribe(mFilePath.getPath());
					}else {
						clearView(1);
						JsonDataUtil.getIntance().jsonGetOrSetVoiceMD5(this, 2, "");
						deleteTranscribe();
						goToSetVoicePermission();
					}
					break;		
			}
		}
	}
	
	private void saveVoiceToLocal()
    {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
    	// The hash of the temporary file's content becomes the saved name, so identical recordings
    	// map to the same file name.
    	String md5=FileMD5.getMD5(mRecAudioFile);
    	MD5=md5+".mp3";
    	try 
    	{
    		baos=new ByteArrayOutputStream();
			FileInputStream fins=new FileInputStream(mRecAudioFile);
			byte[] b=new byte[1024];
			int len;
			// Reads the whole temp file into memory in 1024-byte chunks before writing it out
			// under the new name.
			while((len=fins.read(b))!=-1)
			{
				baos.write(b,0,len);
			}
			fins.close();
			byte[] byteArray=baos.toByteArray();

			File diy=new File(mRecAudioPath,MD5);
			fos=new FileOutputStream(diy);
			bos=new BufferedOutputStream(fos);
			bos.write(byteArray);
			// mFilePath is built from DiyInfo's voice path plus the name, the same location
			// mRecAudioPath points to, and the name is then stored with mode 2.
			mFilePath =new File(DiyInfo.getmVoicePath(this)+MD5);
			JsonDataUtil.getIntance().jsonGetOrSetVoiceMD5(this, 2, MD5);
		} 
    	catch (Exception e) 
    	{
			if (mRecAudioFile.exists()) {
				mRecAudioFile.delete();
			}
			try {
				if(baos!=null){
					baos.close();
				}
				if(bos!=null){
					bos.close();
				}
				if(fos!=null){
					fos.close();
				}
			} catch (IOException e1) 
    		{
				
			}
		}finally{
			// The temp file is deleted whether the copy succeeded or not, and the streams are
			// closed in both paths.
			if (mRecAudioFile.exists()) {
				mRecAudioFile.delete();
			}
			try {
				if(baos!=null){
					baos.close();
				}
				if(bos!=null){
					bos.close();
				}
				if(fos!=null){
					fos.close();
				}
			} catch (IOException e) 
    		{
				
			}
		}
    }
	
	@Override
	public void onBackPressed()
	{
		// An active recorder with a temp file means recording was in progress: it is stopped and
		// saved, then the user chooses whether to keep it.
		if (mMediaRecorder!=null && mRecAudioFile!=null) {
			stopTranscribe();
			stopListenTranscribe();
			isDeleteGroup();
		}else {
			// With no recording in progress, playback is stopped and the screen closes without
			// asking.
			stopTranscribe();
			stopListenTranscribe();
			Util.closeActivity(this);	
		}
	}
	
	//录制完是否存储
	private void isDeleteGroup() {
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setMessage(R.string.jm_is_save_voice_str);
		// The recorded panel is shown behind the dialog, so what stays visible matches the saved
		// recording.
		clearView(3);
		dialog.setPositiveButton(R.string.jm_save_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				Util.closeActivity(VoiceRecordActivity.this);
			}
		});
		// Declining deletes the just-saved file and clears its stored name before closing.
		dialog.setNegativeButton(R.string.jm_notsave_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				deleteTranscribe();
				JsonDataUtil.getIntance().jsonGetOrSetVoiceMD5(VoiceRecordActivity.this, 2, "");
				Util.closeActivity(VoiceRecordActivity.this);
			}
		});			
	}
	
    private boolean hasPermission(String permission) {
        // When Util.canMakeSmores() returns false the permission counts as granted without a
        // runtime check.
        return !Util.canMakeSmores() || checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_FOR_RECORD_AUDIO) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	clearView(2);
            	clearTimer();
				startTranscribe();
            }else{
            	// 用户选择了不再提示，而且选择了拒绝，就会走到这个if里面
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    goToSetVoicePermission();
                }
            }
        }
    }
    
    private void goToSetVoicePermission(){
		final NormalDialog dialog = new NormalDialog(this);
		// setWhichType(2) is passed before the message and buttons are set; its effect lies in
		// NormalDialog.
		dialog.setWhichType(2);
    	dialog.setMessage(R.string.jm_voicepermission_str);
		dialog.setPositiveButton(R.string.jm_cancel_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
		dialog.setNegativeButton(R.string.jm_gotoopen_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				// Opens the system application-management screen, where the user can grant the
				// microphone permission.
				Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				startActivity(intent);
			}
		});
    }
}
