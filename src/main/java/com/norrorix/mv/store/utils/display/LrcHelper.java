/*
 * Builds the lyric timing adjustment screen around a Cocos2dx GL view and writes the chosen offset
 * into the downloaded .lrc file. init() sizes and inflates the layout and attaches the click
 * listener. The plus and minus buttons change only the shown value; the bottom button runs
 * UpdateLrcAsyncTask, which rewrites the file in the background and hands the text to
 * AddLrcThread. The sb buffer is shared state: readAndWriteFile fills it or sets it to null on
 * failure, onPostExecute checks it, and addLrcSuccess stores it under adjustLrc before closing the
 * display.
 */
package com.norrorix.mv.store.utils.display;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddLrcThread;
import com.norrorix.mv.store.utils.customfilter.AddLrcCustomFilter;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;

public class LrcHelper implements View.OnClickListener,AddLrcCustomFilter {

	public Cocos2dxActivity mActivity;
	private Cocos2dxGLSurfaceView mGLSurfaceView = null;
	private Cocos2dxVideoHelper mVideoHelper = null;
	private LinearLayout bottom_view, add_view, decrment_view;
	private RelativeLayout operate_view, back_view;
	private Button adjust_btn;
	private TextView title_text;
	private StringBuffer sb = new StringBuffer();
	private Handler mHandler = new Handler();
	private WaitDialog waitDialog;
	private View view;
	private int chapterid;

	/**
	 * Creates the GL surface view at once and reads the chapter id that DisplayThread stores.
	 * init() must run before any click, since the views are only looked up there.
	 */
	public LrcHelper(Cocos2dxActivity mActivity) {
		this.mActivity = mActivity;
		mGLSurfaceView = mActivity.onCreateView();
		this.chapterid = DiyData.getIntance().getIntegerData(mActivity, "chapterid", 0);
	}

	public void init() {
		int playWidth, playHeight;
		int screenWidth, screenHeight;
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Fits a 320x480 portrait or 480x320 landscape area using the smaller of width/320 (or
		// /480) and height/960 (or /640). For example, a 720x1280 portrait screen gives min(2.25,
		// 1.33) and a 426x640 view.
		if (mActivity.hvflag == 1) {
			playWidth = 320;
			playHeight = 480;
			float scalevalue = screenWidth / 320.0f;
			float scalevalue2 = screenHeight / 960.0f;
			if (scalevalue < scalevalue2) {
				screenWidth = (int) (playWidth * scalevalue);
				screenHeight = (int) (playHeight * scalevalue);
			} else {
				screenWidth = (int) (playWidth * scalevalue2);
				screenHeight = (int) (playHeight * scalevalue2);
			}
		} else {
			playWidth = 480;
			playHeight = 320;
			float scalevalue = screenWidth / 480.0f;
			float scalevalue2 = screenHeight / 640.0f;
			if (scalevalue < scalevalue2) {
				screenWidth = (int) (playWidth * scalevalue);
				screenHeight = (int) (playHeight * scalevalue);
			} else {
				screenWidth = (int) (playWidth * scalevalue2);
				screenHeight = (int) (playHeight * scalevalue2);
			}
		}

		view = LayoutInflater.from(mActivity).inflate(R.layout.layout_lrc_display, null);

		title_text = (TextView) view.findViewById(R.id.title_text);
		operate_view = (RelativeLayout) view.findViewById(R.id.operate_view);
		operate_view.setVisibility(View.VISIBLE);
		TextView operate_text = (TextView) view
				.findViewById(R.id.operate_text);
		operate_text.setText(R.string.jm_rdisplay_str);
		back_view = (RelativeLayout) view.findViewById(R.id.back_view);
		title_text.setText(R.string.jm_listenadjust_str);
		add_view = (LinearLayout) view.findViewById(R.id.add_view);
		decrment_view = (LinearLayout) view.findViewById(R.id.decrement_view);
		adjust_btn = (Button) view.findViewById(R.id.adjust_btn);
		// Shows the stored adjustNum value, default 0; readAndWriteFile later parses this label
		// text.
		String adjustNum = DiyData.getIntance().getStringData(mActivity, "adjustNum", "0");
		adjust_btn.setText(adjustNum);
		bottom_view = (LinearLayout) view.findViewById(R.id.bottom_view);
		initGLLayoutParams(screenWidth, screenHeight);
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		mActivity.setContentView(view);
		addEventListener();
	}

	/**
	 * Sizes both the display container and the GL view to the fitted size before adding the GL
	 * view. The video helper is created at most once per instance.
	 */
	private void initGLLayoutParams(int screenWidth, int screenHeight) {
		RelativeLayout display_view = (RelativeLayout) view.findViewById(R.id.display_view);
		display_view.getLayoutParams().width = screenWidth;
		display_view.getLayoutParams().height = screenHeight;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight);

		mGLSurfaceView.setLayoutParams(params);
		display_view.addView(mGLSurfaceView);
		if (mVideoHelper == null) {
			mVideoHelper = new Cocos2dxVideoHelper(mActivity, display_view);
		}
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		operate_view.setOnClickListener(this);
		add_view.setOnClickListener(this);
		decrment_view.setOnClickListener(this);
		bottom_view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored, as decided by Util.isFastDoubleClick.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			Cocos2dxActivity.closeDisplay();
			break;
		case R.id.operate_view:
			// Deletes the current lyric file and shows a toast asking the user to leave and come
			// back in.
			File file1 = checkFileIsExist();
			if (file1 != null) {
				file1.delete();
			}
			Util.toastMessage(mActivity, "请退出重新进来播放");
			break;
		case R.id.bottom_view:
			File file2 = checkFileIsExist();
			if (file2 == null) {
				Util.toastMessage(mActivity, "LRC歌词还未下载,等下载完成才能进行调节");
			} else {
				// The dialog is created before the task so that onPostExecute can dismiss it; the
				// file rewrite happens off the UI thread.
				waitDialog = new WaitDialog(mActivity);
				waitDialog.setMessage(R.string.jm_adjust_lrc_dialog_str);
				new UpdateLrcAsyncTask(file2).execute();
			}
			break;
		case R.id.decrement_view:
			File file3 = checkFileIsExist();
			if (file3 == null) {
				Util.toastMessage(mActivity, "LRC歌词还未下载,等下载完成才能进行调节");
			} else {
				double adjustNum = Double.valueOf(adjust_btn.getText()
						.toString());
				// Steps of 0.5 change only the label, e.g. 0 becomes -0.5 here or 0.5 on add.
				// Nothing is written until the bottom button is used.
				double newadjustNum = adjustNum - 0.5;
				adjust_btn.setText(newadjustNum + "");
			}
			break;
		case R.id.add_view:
			File file4 = checkFileIsExist();
			if (file4 == null) {
				Util.toastMessage(mActivity, "LRC歌词还未下载,等下载完成才能进行调节");
			} else {
				double adjustNum = Double.valueOf(adjust_btn.getText()
						.toString());
				double newadjustNum = adjustNum + 0.5;
				adjust_btn.setText(newadjustNum + "");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resolves the stored lrcName inside the music files folder and returns null when no such file
	 * exists. The buttons treat null as lyrics not yet downloaded.
	 */
	File checkFileIsExist() {
		File file = null;
		String lrcName = DiyData.getIntance().getStringData(mActivity, "lrcName", "");
		file = new File("/mnt/sdcard/9man/mcomics/musicfiles/"+lrcName);
		if (!file.exists()) {
			file = null;
		}
		return file;
	}

	/**
	 * Reads the whole file as UTF-8 and sets its [offset:] tag to the label value times 1000, e.g.
	 * 1.5 gives [offset:1500]. An existing tag is replaced from its opening text to the next ];
	 * otherwise a new tag line goes first. The result stays in sb and is written back to src.
	 */
	public void readAndWriteFile(File src) {
		try {
			sb = new StringBuffer();
			FileInputStream fin = new FileInputStream(src);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			String cc = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			double adjustNum = Double.valueOf(adjust_btn.getText().toString());
			int offset = (int) (adjustNum * 1000);
			if (cc.contains("[offset:")) {
				int index = cc.indexOf("[offset:");
				int endIndex = cc.indexOf("]", index)+1;
				String offest = cc.substring(index, endIndex);
				// replace swaps every identical occurrence of the found tag text, not just the
				// first one.
				cc = cc.replace(offest, "[offset:" + offset + "]");
				sb.append(cc);
			} else {
				sb.append("[offset:" + offset + "]\n");
				sb.append(cc);
			}
			FileHelper.getIntance().write(sb.toString(), src);
		} catch (FileNotFoundException e) {
			sb = null;
		} catch (IOException e) {
			sb = null;
		}
	}

	private class UpdateLrcAsyncTask extends AsyncTask<String, Integer, Void> {

		private File file;

		public UpdateLrcAsyncTask(File file) {
			this.file = file;
		}

		@Override
		protected Void doInBackground(String... params) {
			readAndWriteFile(file);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			// Only on success is the rewritten text passed to AddLrcThread, with this helper given
			// as its AddLrcCustomFilter.
			if (sb == null) {
				Util.toastMessage(mActivity, "调节失败");
			} else {
				new AddLrcThread(mActivity, LrcHelper.this, sb.toString(), chapterid).start();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void addLrcSuccess() {
		Util.toastDialogMessage(mActivity, "调节成功");
		// Saves the adjusted lyric text, then closes the display after a 220 ms delay on mHandler.
		DiyData.getIntance().insertStringData(mActivity, "adjustLrc", sb.toString());
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Cocos2dxActivity.closeDisplay();
			}
		}, 220);
	}
}
